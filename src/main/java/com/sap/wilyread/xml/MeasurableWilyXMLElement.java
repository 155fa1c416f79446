/*
 * Adds duration, relative timestamp and percentage-of-parent calculations to an XML element. A
 * missing or non-Long Duration falls back to the duration of the nearest measurable ancestor. That
 * ancestor is found by walking parentXMLElement links past non-measurable elements.
 */
package com.sap.wilyread.xml;

public class MeasurableWilyXMLElement extends GenericWilyXMLElement
{
	private boolean hasNoMeasurableParent = true;
	
	public long getDuration()
	{
		Object value = this.getAttributeByName("Duration");
		
		if (value != null && value instanceof Long)
			return ((Long)value).longValue();
		
		return getParentDuration();
	}
	
	public Long getRelativeTimestamp()
	{
		Object value = this.getAttributeByName("RelativeTimestamp");	
		
		// For plain text converted format
		if (value == null)
			value = this.getAttributeByName("Relative Timestamp");
			
		
		if (value != null && value instanceof Long)
			return (Long)value;

		return null;
	}
	
	private MeasurableWilyXMLElement getParentMeasurableElement()
	{
		MeasurableWilyXMLElement element = null;
		AbstractWilyXMLElement parentXmlElement = parentXMLElement;
		
		while(parentXmlElement != null)
		{
			if (parentXmlElement instanceof MeasurableWilyXMLElement)
			{
				element = (MeasurableWilyXMLElement) parentXmlElement;
				break;
			}
			
			parentXmlElement = parentXmlElement.parentXMLElement;
		}
		
		return element;
	}
	
	public long getParentDuration()
	{
		MeasurableWilyXMLElement element = getParentMeasurableElement();
		if (element != null)
		{
			// Records that an ancestor exists, so getPercentage returns 0 rather than 100 when
			// that ancestor's duration is 0.
			hasNoMeasurableParent = false;
			return element.getDuration();
		}
		
		return 0;
	}
	
	public double getPercentage()
	{
		// For example, a 25 ms element under a 200 ms parent gives 12.5, and with no measurable
		// ancestor the result is 100.
		if (getParentDuration() > 0)
			return (getDuration() * 100.0) / getParentDuration();
		
		if (hasNoMeasurableParent)
			return 100;
		
		return 0;
	}
}
