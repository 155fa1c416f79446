package com.sap.wilyread.data;

import com.sap.wilyread.xml.AbstractWilyXMLElement;
import com.sap.wilyread.xml.TraceHeaderWilyXMLElement;

/**
 * 
 * Defines that a filter for one of the duration values is being applied.
 * Can be used to handle special duration filter requirements on subnode elements.
 * @see DURATION_TYPE
 *
 */
public class DurationFilterEntry extends TraceTreeFilterEntry {

	/**
	 * 
	 * Defines a duration type to be filtered for one of the backend types
	 *
	 */
	public static enum DURATION_TYPE {
		TOTAL,
		BACKEND,
		WEBSERVICE,
		SERVLET,
		EJB
	}
	/**
	 * Defaults to TOTAL, which matches only the top node during duration filtering.
	 */
	public DURATION_TYPE durationType = DURATION_TYPE.TOTAL;
	/**
	 * Negates the comparison of the durations, so that ">= 500" keeps what is below 500. The node
	 * type must fit the duration type either way.
	 */
	public boolean negativeComparator = false;
	
	public static enum DURATION_NODE_TYPE {
		TOP_NODE,
		BACKEND_NODE,
		WEBSERVICE_NODE,
		SERVLET_NODE,
		EJB_NODE,
		NEUTRAL_NODE
	}
	
	/**
	 * Trace headers are always TOP_NODE. Other elements are classified by their ComponentType
	 * attribute, ignoring case. A null element, a missing attribute or an unknown value gives
	 * NEUTRAL_NODE, which no duration type matches.
	 */
	public static DURATION_NODE_TYPE determineElementType(AbstractWilyXMLElement e) {
		if (e != null) {
			if (e instanceof TraceHeaderWilyXMLElement) {
				return DURATION_NODE_TYPE.TOP_NODE;
			}
			Object attrValue = e.getAttributeByName("ComponentType");
			if (attrValue != null) {
				if (attrValue.toString().equalsIgnoreCase("Backends")) {
					return DURATION_NODE_TYPE.BACKEND_NODE;
				}
				else if (attrValue.toString().equalsIgnoreCase("WebServices")) {
					return DURATION_NODE_TYPE.WEBSERVICE_NODE;
				}
				else if (attrValue.toString().equalsIgnoreCase("Servlets")) {
					return DURATION_NODE_TYPE.SERVLET_NODE;
				}
				else if (attrValue.toString().equalsIgnoreCase("EJB")) {
					return DURATION_NODE_TYPE.EJB_NODE;
				}
			}
		}
		return DURATION_NODE_TYPE.NEUTRAL_NODE;
	}
	
	public DurationFilterEntry(Object filterValue,
			FILTER_COMPARATOR_TYPE filterComparatorType,
			boolean negativeComparator, String targetName,
			boolean neverShowExcludedElements) {
		super(filterValue, filterComparatorType, targetName,
				neverShowExcludedElements);
		this.negativeComparator = negativeComparator;
	}

}
