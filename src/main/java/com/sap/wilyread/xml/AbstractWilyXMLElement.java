package com.sap.wilyread.xml;

import com.sap.wilyread.data.TraceTreeFilterEntry;
import com.sap.wilyread.data.TraceTreeNode;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the parsed trace tree. It holds one XML element with its name, its attributes converted
 * by name, parent and child links, and filter match bookkeeping.
 */
public abstract class AbstractWilyXMLElement
{
	public static enum ATTRIBUTE_TYPE {STRING, DATETIME, LONG};
	
	private String name = null;
	
	//Primarily used to determine where the node is pinned respectively to its direct
	//sibling nodes
	public int depthInHierarchy = 0;
	/**
	 * Created on the first putAttributeValue. It stays null for elements without attributes.
	 */
	private Map<String, Object> _attributes = null;
	
	//Reference to the TraceTreeNode in the UI
	public TraceTreeNode traceTreeNode = null;

	private boolean xmlElementProcessingInProgress = true;
	
	//This is used when filtering the nodes. 
	//Essentially, this counter stores the number of attributes that matched a specific filter.
	// This counter does NOT include further counts by hierarchy
	public int filterEntryMatches = 0;
	
	//Filter entries that matched this element by hierarchy.
	//Filters auto-cascade to child elements and parent elements, so an entry is
	//added here when a match affects this AbstractWilyXMLElement through its family.
	private Set<TraceTreeFilterEntry> matchesByFamily = null;
	
	//This is used to determine if an element has never been visible previously
	//When it is equal to true, it means that the trace tree node associated to this GenericWilyXMLElement
	//is not hovered over by any trace tree view entry
	public boolean neverVisible = false;

	
	//Reference to the parent and child direct XML elements respectively.
	//AbstractWilyXMLElement is pared with a TraceTreeNode.
	//TraceTreeNode can have 1 or more AbstractWilyXMLElements.
	//When filters are added to the trace tree, a filter can point to one, some or a lot of 
	//TraceTreeNodes and therefore TraceTreeEntryViews.
	//But, the TraceTreeFilterEntry points to AbstractWilyXMLElement's, not trace tree node (and therefore tree view entries).
	//So a TraceTreeFilterEntry can know which elements have been matched. 
	public AbstractWilyXMLElement parentXMLElement = null;
	public List<AbstractWilyXMLElement> directChildrenXMLElement = null;
	
	
	/**
	 * Zero when no family match was ever added, or after clearMatchByFamilyCount.
	 */
	public int getMatchByFamilyCount()
	{
		if (matchesByFamily == null)
			return 0;
		
		return this.matchesByFamily.size();
	}
	
	/**
	 * May return null. getMatchByFamilyCount handles that case.
	 */
	public Set<TraceTreeFilterEntry> getMatchByFamily()
	{
		return this.matchesByFamily;
	}
	
	public void clearMatchByFamilyCount()
	{
		// Drops the set rather than emptying it, so getMatchByFamily returns null afterwards.
		this.matchesByFamily = null;
	}
	
	public void addMatchByFamily(TraceTreeFilterEntry filterEntry)
	{
		// Null entries are ignored. The set keeps each filter entry only once.
		if (filterEntry == null)
			return;
		
		if (this.matchesByFamily == null)
			this.matchesByFamily = new HashSet<TraceTreeFilterEntry>();
		
		this.matchesByFamily.add(filterEntry);
	}
	
	public Set<Map.Entry<String,Object>> getAttributesEntrySet()
	{
		if (_attributes != null)
			return _attributes.entrySet();
		
		// Returns a fresh empty set so callers can iterate without a null check. Changes made to
		// it are not kept.
		return new HashSet<Map.Entry<String,Object>>();
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/*
	 * 
	 * Add Child XML Element
	 * 
	 */
	public void addChildXMLElement(AbstractWilyXMLElement element)
	{
		// Created lazily, so elements without children keep a null list.
		if (directChildrenXMLElement == null)
			directChildrenXMLElement = new LinkedList<AbstractWilyXMLElement>();

		directChildrenXMLElement.add(element);
	}

	/*
	 * 
	 * Set Name
	 * 
	 */
	public void setName(String p_name)
	{
		this.name = p_name;
	}

	/*
	 * 
	 * Is xml element processing currently in progress?
	 * 
	 */
	public boolean isXMLElementProcessingInProgress()
	{
		return this.xmlElementProcessingInProgress;
	}

	/*
	 * 
	 * Close xml element processing
	 * 
	 */
	public void closeXMLElementProcessing()
	{
		this.xmlElementProcessingInProgress = false;
	}

	/*
	 * 
	 * Convert attribute value based on attribute name
	 * 
	 */
	public static Object convertAttributeValueBasedOnName(String attribute_name,
			Object attribute_value) throws ParseException
	{
		// Values that are not strings pass through unchanged.
		if (attribute_value instanceof String== false)
			return attribute_value;

		ATTRIBUTE_TYPE targetType = AbstractWilyXMLElement.getAttributeTypeByAttributeName(attribute_name);
		if (targetType == ATTRIBUTE_TYPE.STRING)
			return attribute_value;

		if (targetType == ATTRIBUTE_TYPE.LONG)
		{
			String strValue = (String) attribute_value;
			
			// In the plain text format, remove any character other than digits and decimal point
			if (Main.sourceFileType.equals(WilyReader.SourceFileType.PLAINTEXT))
			{
				// Plain text values may carry units or separators. Stripping leaves digits and
				// dots, so "1,234 ms" becomes "1234"; the value is rounded, so "12.5 ms" gives 13
				// and the trailing period of "12 ms." is ignored.
				strValue = strValue.replaceAll("[^\\d.]", "");					
				return Math.round(Double.valueOf(strValue));
			}
			return Long.valueOf(strValue);
		}

		if (targetType == ATTRIBUTE_TYPE.DATETIME)
		{
			// Parsed in the default time zone. Text that does not begin with this pattern throws
			// ParseException.
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			return formatter.parse((String) attribute_value);
		}
			

		return attribute_value;
	}

	/*
	 * 
	 * Get Attribute Type By Attribute Name
	 * 
	 */
	public static ATTRIBUTE_TYPE getAttributeTypeByAttributeName(String attribute_name) 
	{	
		
		// Names match case-insensitively, and any other name stays a string. The spaced spellings
		// cover the plain text converted format.
		if (attribute_name.equalsIgnoreCase("STARTDATE") || 
				attribute_name.equalsIgnoreCase("ENDDATE") || 
				attribute_name.equalsIgnoreCase("TIMESTAMP"))		//Added for plain text converted format.
			return ATTRIBUTE_TYPE.DATETIME;
		
		if (attribute_name.equalsIgnoreCase("DURATION") ||
			attribute_name.equalsIgnoreCase("RelativeTimestamp") ||
			attribute_name.equalsIgnoreCase("Relative Timestamp"))		//Added for plain text converted format.
			return ATTRIBUTE_TYPE.LONG;

		return ATTRIBUTE_TYPE.STRING;
	}
	
	/**
	 * Conversion happens before storing, so a failed parse stores nothing for that name.
	 */
	public void putAttributeValue(String attribute_name, Object attribute_value) throws ParseException
	{
		if (_attributes == null)
			_attributes = new HashMap<String, Object>();
		
		_attributes.put(attribute_name, convertAttributeValueBasedOnName(attribute_name, attribute_value));
	}
	
	public Object getAttributeByName(String attribute_name)
	{
		if (_attributes == null)
			return null;
		
		return _attributes.get(attribute_name);
	}
	
	public String getMetricPath()
	{
		// Gives an empty string when neither spelling is present.
		Object mPath = getAttributeByName("MetricPath");	

		// For plain text converted format, check for "Metric Path"
		if (mPath == null)
			mPath = getAttributeByName("Metric Path");
		
		return (mPath == null)? "" : mPath.toString();
	}
	
	
}
