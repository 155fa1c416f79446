package com.sap.wilyread.data;

import com.sap.wilyread.constants.Constants;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;
import com.sap.wilyread.xml.AbstractWilyXMLElement;
import com.sap.wilyread.xml.MeasurableWilyXMLElement;
import com.sap.wilyread.xml.ParameterWilyXMLElement;
import com.sap.wilyread.xml.PlainTransactionTracersSession;
import com.sap.wilyread.xml.TraceHeaderWilyXMLElement;
import com.sap.wilyread.xml.TransactionTracerSession;

import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node for one trace element. The element is stored both as the Swing user object and in
 * wilyXMLElement, and toString() builds the text a JTree shows for the node.
 */
public class TraceTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;
	
	// holds the XML Element, which will be added to the tree 
	public AbstractWilyXMLElement wilyXMLElement = null;
	
	public TraceTreeNode(AbstractWilyXMLElement wilyXMLElement)
	{
		// set the given XML element to the userObject
		super(wilyXMLElement);
		// hold a reference of the XML element
		this.wilyXMLElement = wilyXMLElement;
	}
	
	/**
	 * toString returns the string value of this node
	 * including the percentage.
	 */
	@Override
	public String toString()
	{
		// The tree label always includes the percentage; call getStringValue(false) to get the
		// text without it.
		return getStringValue(true);
	}
	
	/**
	 * Returns the display value of this node.
	 * includePercentage specifies, if the percentage should
	 * be included in the value.
	 */
	public String getStringValue(boolean includePercentage)
	{
		// Any RuntimeException while building the text, such as a non-Date attribute failing its
		// cast, yields a fixed error text instead of breaking tree rendering.
		try
		{
			String value = "";
			
			// sanity checks
			if (this.wilyXMLElement == null)
			{
				return "<Element Missing!>";
			}
			// root session is displayed with a fixed text
			if (this.wilyXMLElement instanceof PlainTransactionTracersSession)
			{
				return "Root session";
			}
			// parameter formats its value in a special way
			if (this.wilyXMLElement instanceof ParameterWilyXMLElement)
			{
				ParameterWilyXMLElement parameterWilyXMLElement =  (ParameterWilyXMLElement) this.wilyXMLElement;
				return parameterWilyXMLElement.getParameterName()+"="+parameterWilyXMLElement.getParameterValue();
			}
			
			// display a percentage if possible
			if (includePercentage)
				if (this.wilyXMLElement instanceof MeasurableWilyXMLElement)
					// no percentage for the header
					if (!(this.wilyXMLElement instanceof TraceHeaderWilyXMLElement))
					{
						double percentage = ((MeasurableWilyXMLElement)this.wilyXMLElement).getPercentage();
						String percentageStr = null;
						
						// rounded value is below the percentage? Show two decimals
						if (Math.round(percentage) < percentage)
						{
							// Only fractions below .5 get decimals: 12.3 rounds to 12, which is
							// less than 12.3, so two decimals are shown; 12.7 rounds to 13 and is
							// shown as "13%".
							percentageStr = String.format("%.2f", percentage) + "% - ";
						}
						else
						{
							// display percentage as pure integer (easy to read)
							percentageStr = String.format("%d", Math.round(percentage)) + "% - ";
						}
						// format the percentage and set it
						value += percentageStr;
					}		
			
			// CalledComponent, TraceHeader and TransactionTracerSession are not named
			if (!this.wilyXMLElement.getName().equalsIgnoreCase("CalledComponent") &&
				!(this.wilyXMLElement instanceof TraceHeaderWilyXMLElement) && 
				!(this.wilyXMLElement instanceof TransactionTracerSession))
			{
				// Element names are compared ignoring case here and in the checks below.
				value += this.wilyXMLElement.getName(); // object name
			}

			if(this.wilyXMLElement instanceof TransactionTracerSession)
			{
				// StartDate and EndDate must be Date objects when present; other types throw and
				// end in the error text. A missing date is simply left out.
				Object dateVal = this.wilyXMLElement.getAttributeByName("StartDate");
				if (dateVal != null)
				{					
					value += ((Date) dateVal).toString() + " - ";
				}
				dateVal = this.wilyXMLElement.getAttributeByName("EndDate");
				if (dateVal != null)
				{
					value += ((Date) dateVal).toString() + " - ";
				}
			}
		
			// TransactionTracerSession, TransactionTrace, Parameter, Parameters and CalledComponents does not have a MetricPath
			if (!(this.wilyXMLElement instanceof TransactionTracerSession) &&
				!this.wilyXMLElement.getName().equalsIgnoreCase("TransactionTrace") &&
				!this.wilyXMLElement.getName().equalsIgnoreCase("Parameters") &&
				!this.wilyXMLElement.getName().equalsIgnoreCase("Parameter")  &&
				!this.wilyXMLElement.getName().equalsIgnoreCase("CalledComponents"))
			{
				value += this.wilyXMLElement.getMetricPath();
			}
			
			// Parameters, Parameter and CalledComponents do not have a Duration
			if (!this.wilyXMLElement.getName().equalsIgnoreCase("Parameters") &&
				!this.wilyXMLElement.getName().equalsIgnoreCase("Parameter") &&
				!this.wilyXMLElement.getName().equalsIgnoreCase("CalledComponents"))
			{
				// A missing Duration shows the placeholder message, but the time unit from
				// Main.timeUnits is still appended after it.
				Object duration = this.wilyXMLElement.getAttributeByName("Duration");
				if (duration == null)
				{
					duration = Constants.MESSAGE_DURATION_MISSING;
				}
				value += " "+ duration;  // Duration
				
				value += "(" + Main.timeUnits + ")";
			}
			
			if (this.wilyXMLElement instanceof TraceHeaderWilyXMLElement)
			{
				TraceHeaderWilyXMLElement traceHeaderWilyXMLElement = (TraceHeaderWilyXMLElement)this.wilyXMLElement;
				
				// Start date, agent and host are only added for XML sources, so plaintext headers
				// show just the duration part.
				if (Main.sourceFileType.equals(WilyReader.SourceFileType.XML))
				{
					value += " ["+traceHeaderWilyXMLElement.getStartDate().toString()+"],";
					value += " ["+traceHeaderWilyXMLElement.getAgentName()+"],";
					value += " ["+traceHeaderWilyXMLElement.getHost()+"]";
				}
			}
			
			if (Main.DEBUG)
			{
				// In debug mode the filter state of the element is appended to every label.
				value+="; FilterEntryMatches="+this.wilyXMLElement.filterEntryMatches+"; NeverVisible="+this.wilyXMLElement.neverVisible+"; getMatchByFamilyCount="+this.wilyXMLElement.getMatchByFamilyCount();
			}
			
			// return the prepared value
			return value;
		}
		catch(RuntimeException e)
		{
			return "Error while getting value of this node.";
		}
	}

	/**
	 * Clones this node and sets the reference of the wilyXMLElement
	 * of the cloned node to the wilyXMLElement of this node.
	 */
	@Override
	public Object clone()
	{
		TraceTreeNode clonedNode = (TraceTreeNode) super.clone();
		// DefaultMutableTreeNode.clone() gives a node without parent or children; the copy shares
		// the same element object as the original.
		clonedNode.wilyXMLElement = this.wilyXMLElement;
		return clonedNode;
	}
}
