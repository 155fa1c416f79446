/*
 * One node of the tree the text parser builds. It holds the byte range in the file that contains
 * the node's own text, its brace nesting depth, and its child nodes in file order.
 */
package com.sap.wilyread.parser;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PlainElement {
	
	/**
	 * Exclusive end of the byte range; -1 means no brace has ended it yet, and the reader then
	 * takes the text up to the end of the file.
	 */
	private int attributesEndIndex = -1;
	private int attributesBeginIndex = -1;
	private int level = -1;
	private Set<PlainElement> children = null;
	
	public PlainElement(int attributesBeginIndex, int level) {
		this.attributesBeginIndex = attributesBeginIndex;
		this.level = level;
	}
	
	public void setAttributesBeginIndex(int attributesBeginIndex) {
		this.attributesBeginIndex = attributesBeginIndex;
	}
	
	public int getAttributesBeginIndex() {
		return attributesBeginIndex;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getAttributesEndIndex() {
		return attributesEndIndex;
	}
	
	public void setAttributesEndIndex(int attributesEndIndex) {
		this.attributesEndIndex = attributesEndIndex;
	}
	
	/**
	 * Children are held in a LinkedHashSet, so adding the same element twice is a no-op and the
	 * file order is kept.
	 */
	public void addChild(PlainElement childElement) {
		if (children == null) {
			children = new LinkedHashSet<PlainElement>();
		}
		children.add(childElement);
	}
	
	/**
	 * Returns a fresh copy of the children, or null rather than an empty list for a node without
	 * children.
	 */
	public List<PlainElement> getChildren() {
		if (children == null) {
			return null;
		}
		return new LinkedList<PlainElement>(children);
	}

}
