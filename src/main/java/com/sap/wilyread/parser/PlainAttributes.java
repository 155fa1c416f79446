/*
 * Adapts a list of name/value pairs to the SAX Attributes interface, so the text parser can hand
 * them to a DefaultHandler as if they were XML attributes. Name lookups ignore case and return the
 * first match, namespace URIs are ignored, and an out-of-range index yields null. Type and URI
 * queries throw UnsupportedOperationException.
 */
package com.sap.wilyread.parser;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;

public class PlainAttributes implements Attributes {

	/**
	 * Public and mutable: the parser adds entries straight into this list after construction. The
	 * constructor replaces a null argument with an empty list, so it never leaves this null.
	 */
	public List<PlainAttribute> attributes = null;
	
	public PlainAttributes(List<PlainAttribute> attributes) {
		this.attributes = attributes;
		if (attributes == null ) {
			this.attributes = new LinkedList<PlainAttribute>();
		}
	}

	@Override
	public int getIndex(String qName) {
		// Starts at -1 and is incremented before the compare, so it always holds the position of
		// the entry being tested; with duplicate names the first one wins.
		int index = -1;
		for (PlainAttribute attr : attributes) {
			index++;
			if (attr.getName().equalsIgnoreCase(qName)) {
				return index;				
			}
		}
		return -1;
	}

	@Override
	public int getIndex(String uri, String localName) {
		return getIndex(localName);
	}

	@Override
	public int getLength() {
		return attributes.size();
	}

	@Override
	public String getLocalName(int index) {
		return getQName(index);
	}

	@Override
	public String getQName(int index) {
		if (index < 0 || index >= attributes.size()) {
			return null;
		}
		return attributes.get(index).getName();
	}

	@Override
	public String getType(int index) {
		throw new UnsupportedOperationException("Not implemented.");
	}

	@Override
	public String getType(String qName) {
		throw new UnsupportedOperationException("Not implemented.");
	}

	@Override
	public String getType(String uri, String localName) {
		throw new UnsupportedOperationException("Not implemented.");
	}

	@Override
	public String getURI(int index) {
		throw new UnsupportedOperationException("Not implemented.");
	}

	@Override
	public String getValue(int index) {
		if (index < 0 || index >= attributes.size()) {
			return null;
		}
		return attributes.get(index).getValue();
	}

	@Override
	public String getValue(String qName) {
		for (PlainAttribute attr : attributes) {
			if (attr.getName().equalsIgnoreCase(qName))  {
				return attr.getValue();
			}
		}
		return null;
	}

	@Override
	public String getValue(String uri, String localName) {
		return getValue(localName);
	}

}
