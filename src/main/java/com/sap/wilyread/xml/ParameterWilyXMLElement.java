/*
 * Returns the Name and Value attributes of a parameter element as strings.
 */
package com.sap.wilyread.xml;

public class ParameterWilyXMLElement extends GenericWilyXMLElement
{
	public String getParameterName()
	{
		return (String)this.getAttributeByName("Name");
	}

	public String getParameterValue()
	{
		return (String)this.getAttributeByName("Value");
	}
}
