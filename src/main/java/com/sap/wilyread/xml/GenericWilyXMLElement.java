/*
 * Concrete element with no members beyond the shared attribute handling.
 */
package com.sap.wilyread.xml;

public class GenericWilyXMLElement extends AbstractWilyXMLElement
{

}
