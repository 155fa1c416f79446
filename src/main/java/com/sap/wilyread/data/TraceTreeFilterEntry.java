package com.sap.wilyread.data;

/**
 * 
 * Contains a data record of a tree structure filter
 *
 */
public class TraceTreeFilterEntry {

	public static enum FILTER_COMPARATOR_TYPE {
		EQUALS,
		LESS,
		LESS_OR_EQUALS,
		GREATER,
		GREATER_OR_EQUALS,
		CONTAINS
	}
	
	private String targetName = null;
	/**
	 * Must be a String for CONTAINS and for string EQUALS. Duration comparisons need a value whose
	 * toString parses as a long.
	 */
	private Object filterValue = null;
	private boolean neverShowExcludedElements = false;
	private FILTER_COMPARATOR_TYPE filter_comparator_type = null;
	
	/**
	 * 
	 * @param targetName AttributeName which to match with the filter value. If targetName == null, then the filtervalue is matched against all Attributes. (Including the Node name itself.)
	 * @param filterValue Value to be used for filter operation.
	 * @param filter_comparator_type Comparison method to be used for filtering
	 * @param neverShowExcludedElements If set to true then the non matching element is never shown even if a child node matches the filter criteria. 
	 * If set to false the excluded non matching element is shown, if a child node matches the filter criteria
	 */
	public TraceTreeFilterEntry (Object filterValue, FILTER_COMPARATOR_TYPE filter_comparator_type, String targetName, boolean neverShowExcludedElements) {
		// Fields are set only here and have no setters. equals and hashCode are not overridden, so
		// a HashSet keeps entries with equal values separately.
		this.filter_comparator_type =  filter_comparator_type;
		this.targetName = targetName;
		this.filterValue = filterValue;
		this.neverShowExcludedElements = neverShowExcludedElements;
	}
	
	public FILTER_COMPARATOR_TYPE getFilter_comparator_type() {
		return this.filter_comparator_type;
	}
	
	public String geTargetName() {
		return this.targetName;
	}
	
	public Object getFilterValue() {
		return this.filterValue;
	}
	
	public boolean getNeverShowExcludedElements() {
		return this.neverShowExcludedElements;
	}
	
}
