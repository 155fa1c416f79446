package com.sap.wilyread.data;

import com.sap.wilyread.xml.AbstractWilyXMLElement;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 *
 * Contains all elements that may be displayed on the screen.
 *
 */
public class TraceDiagramElementContainer {

	/**
	 * Iteration order of a HashSet is unspecified, so "first" in getElementAt does not follow
	 * insertion order.
	 */
	private Set<TraceDiagramElement> elementSet = new HashSet<TraceDiagramElement>();
	
	public TraceDiagramElement addElement(AbstractWilyXMLElement element, int x, int y, int width, int height) {
		TraceDiagramElement e = new TraceDiagramElement(element, x, y, width, height);
		this.elementSet.add(e);
		return e;
		
	}
	
	/**
	 * 
	 * @param x
	 * @param y
	 * @return The first element covering the input coordinates or null 
	 * if no matching element has been found 
	 */
	public TraceDiagramElement getElementAt(int x, int y) {
		List<TraceDiagramElement> l = new LinkedList<TraceDiagramElement>();
		Iterator<TraceDiagramElement> i =  this.elementSet.iterator();
		TraceDiagramElement current = null;
		while (i.hasNext()) {
			current = i.next();
			// Top and bottom edges are excluded, but the second branch accepts the left and right
			// edges. An element at x=10 with width 20 matches x from 10 to 30 inclusive.
			if (x > current.x && x < (current.x + current.width) && y > current.y && y < (current.y + current.height)) {
				l.add(current);
			}
			else if (x >= current.x && x <= (current.x + current.width) && y > current.y && y < (current.y + current.height)) {
				l.add(current);
			}
		}
		if (l.size() > 0) {
			return l.get(0);
		}
		return null;
	}
	
	/**
	 * 
	 * @param wilyXMLElement The xml element object to look up the diagram element for
	 * @return Returns the TraceDiagramElement that is associated with the parameter wilyXMLElement or null
	 * if wilyXMLElement could not be found in diagram elements set
	 */
	public TraceDiagramElement getElementForWilyXMLElement(AbstractWilyXMLElement wilyXMLElement) {
		Iterator<TraceDiagramElement> i = this.elementSet.iterator();
		while (i.hasNext()) {
			TraceDiagramElement e = i.next();
			// Matches by identity, not by equals.
			if (e.element == wilyXMLElement) {
				return e;
			}
		}
		return null;
	}
}
