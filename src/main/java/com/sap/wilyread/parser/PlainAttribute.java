package com.sap.wilyread.parser;

/**
 * One "name: value" line of a plain-text trace.
 */
public class PlainAttribute {

	private String name = null;
	private String value = null;

	public PlainAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
