/*
 * Element subtype with no members beyond those of GenericWilyXMLElement.
 */
package com.sap.wilyread.xml;

public class TransactionTracerSession extends GenericWilyXMLElement
{

}
