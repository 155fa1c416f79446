/*
 * Concrete element type adding nothing to the abstract base element.
 */
package com.sap.wilyread.xml;

public class RootWilyXMLElement extends AbstractWilyXMLElement
{

}
