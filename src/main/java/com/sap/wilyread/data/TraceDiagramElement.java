package com.sap.wilyread.data;

import com.sap.wilyread.xml.AbstractWilyXMLElement;

/**
 * The rectangle an element is drawn in on the Trace View, used to find the element under the mouse.
 */
public class TraceDiagramElement {

	public AbstractWilyXMLElement element = null;
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public TraceDiagramElement(AbstractWilyXMLElement element, int x, int y, int width, int height) {
		this.element = element;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
