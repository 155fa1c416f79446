/*
 * Exposes the start date, agent name and host of a trace header. Plain-text sources read the start
 * date from Timestamp, which attribute conversion has already parsed into a Date.
 */
package com.sap.wilyread.xml;

import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;

import java.util.Date;

public class TraceHeaderWilyXMLElement extends MeasurableWilyXMLElement
{
	public Date getStartDate()
	{
		if (Main.sourceFileType.equals(WilyReader.SourceFileType.PLAINTEXT))
			return (Date)this.getAttributeByName("Timestamp");		// For plain text converted format
		
		return (Date)this.getAttributeByName("StartDate");
	}

	public String getAgentName()
	{
		return (String)this.getAttributeByName("AgentName");
	}

	public String getHost()
	{
		return (String)this.getAttributeByName("Host");
	}
}
