package com.sap.wilyread.data;

import com.sap.wilyread.data.TraceTreeFilterEntry.FILTER_COMPARATOR_TYPE;
import com.sap.wilyread.main.WilyReader;
import com.sap.wilyread.xml.AbstractWilyXMLElement;
import com.sap.wilyread.xml.RootWilyXMLElement;
import com.sap.wilyread.xml.TransactionTracerSession;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * Contains filter criteria for the tree structure
 *
 */
public class TraceTreeFilter {

	/**
	 * With no entries, every element is visible, because both match counts are at least 0.
	 */
	private Set<TraceTreeFilterEntry> filterEntries = new HashSet<TraceTreeFilterEntry>();
	public DurationFilterEntry filterDuration = null;
	public TraceTreeFilterEntry filterText = null;
	public TraceTreeFilter() {
		super();
		this.reset();
	}
	
	public int getFilterEntriesCount() {
		return this.filterEntries.size();
	}
	
	public void addFilterEntry(TraceTreeFilterEntry filterEntry) {
		this.filterEntries.add(filterEntry);
	}
	
	/**
	 * 
	 * @param rootElement The Tree root element from which the root node was generated from
	 * @param rootNode The root node of the tree model
	 * @param wilyReader wilyReader Reference
	 * 
	 * @return The built model
	 */
	public TraceTreeModel apply(AbstractWilyXMLElement rootElement, DefaultMutableTreeNode rootNode, WilyReader wilyReader) {
		
		// Match counts for the whole tree must be in place before any node is built. Visibility
		// depends on marks pushed up to ancestors and down to descendants.
		this.processFilterMatches(rootElement);
		rootElement.clearMatchByFamilyCount();
		// The root itself is never filtered; only its children are tested.
		rootElement.neverVisible = false;
		// DefaultMutableTreeNode.clone() is shallow and has no children or parent, so the filtered
		// tree is rebuilt below it.
		DefaultMutableTreeNode filteredRootNode = (DefaultMutableTreeNode)rootNode.clone();
		
		if (rootElement.directChildrenXMLElement != null) {
			for (AbstractWilyXMLElement currentElementOnRootLevel: rootElement.directChildrenXMLElement) {
				this.addToFilteredStructureIfVisible(filteredRootNode, currentElementOnRootLevel);
			}
		}
		// Drops the reader's reference to the previous tree before the collection request, so the
		// old tree can be reclaimed.
		wilyReader.rootNode = null;
		System.gc();
		wilyReader.rootNode = filteredRootNode;
		return (new TraceTreeModel(filteredRootNode));
	}
	
	/**
	 * 
	 * @param parentNode The next highest level parent node in the tree. It must be not null
	 * @param currentElement The next lowest level child node.
	 */
	private void addToFilteredStructureIfVisible(DefaultMutableTreeNode parentNode, AbstractWilyXMLElement currentElement) {
		if (currentElement != null) {
			if (parentNode != null) {
	     		
	   	     	// A neverVisible element prunes its whole subtree, including descendants that
	   	     	// match.
	   	     	if (currentElement.neverVisible) {
	   	     		return;
	   	     	}
	     		
				// Recursion continues only below visible nodes, so a hidden element hides all its
				// descendants.
				if (this.isElementVisible(currentElement)) {
					
					TraceTreeNode currentNode = new TraceTreeNode(currentElement);
					parentNode.add(currentNode);
					
					if (currentElement.directChildrenXMLElement != null) {
						for (AbstractWilyXMLElement childElement: currentElement.directChildrenXMLElement) {
							this.addToFilteredStructureIfVisible(currentNode, childElement);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 
	 * @param element Element to check the visibility of
	 * @return true if the element shall be made visible inside the Tree structure, otherwise false. 
	 */
	public boolean isElementVisible(AbstractWilyXMLElement element) {
		// Visible = (matchCount first time >= filterEntriesCount) OR all matched filter Entries (matchByfamily >= filterEntriesCount)
		if (		(element.getMatchByFamilyCount() >= this.getFilterEntriesCount()) 
				|| 	(element.filterEntryMatches >= this.getFilterEntriesCount())
				) {
			// With three entries, either three direct matches or three family matches make the
			// element visible.
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @param element XML element to check if it is included by the filter statement.
	 */
	private void processFilterMatches(AbstractWilyXMLElement element) {
		if (element == null) {
			return;
		}
		else {
			// Counts are reset on every run so that results of an earlier apply do not accumulate.
			element.filterEntryMatches = 0;
			element.neverVisible = false;
			element.clearMatchByFamilyCount();
			int currentMatchCount = 0;
			
			if (this.filterEntries != null) {
				for (TraceTreeFilterEntry currentFilterEntry:this.filterEntries) {
					// An entry that throws counts as no match for this element. The remaining
					// entries still run.
					try {
						currentMatchCount = this.applyFilterEntryOnNode(currentFilterEntry, element);
						// applyFilterEntryOnNode yields at most 1 per entry, so this sums the
						// number of entries that matched.
						element.filterEntryMatches += currentMatchCount;
						
						/* Activate parent elements if there is a filter entry to be applied on it's parent*/
						if (currentMatchCount > 0) {
							// Records the entry on every ancestor below the root, which keeps the
							// path to a match visible.
							this.setVisibleByChildrenFlagForParentNodes(element, true, currentFilterEntry);
						}
					}
					catch (RuntimeException runtimeException) {
						
					}
				}
				
			}

			try {
				List<AbstractWilyXMLElement> directChildrenXMLElement = element.directChildrenXMLElement;
				if (directChildrenXMLElement != null) {
					// Children are processed first, because their own reset would otherwise erase
					// what makeChildrenVisible pushes down.
					for (AbstractWilyXMLElement childElement:directChildrenXMLElement) {
						this.processFilterMatches(childElement);
					}
				}
				if (element.parentXMLElement != null) {
					// Elements directly under a TransactionTracerSession do not inherit from it.
					if (!(element.parentXMLElement instanceof TransactionTracerSession)) {
						this.makeChildrenVisible(element);
					}
				}
			}
			catch (RuntimeException runtimeException) {

			}
		}
	}
	
	
	/**
	 * 
	 * Makes all children elements of a parent element visible.
	 * Necessary if a child node has been called with true which must marks all elements up to and including root parent in order to show the
	 * complete node list until (including) root parent.
	 * @param currentNode The element for which all children have to be made visible
	 */
	private void makeChildrenVisible(AbstractWilyXMLElement currentNode) {
		if (currentNode == null) {
			return;
		}
		else {
			// Descendants inherit the parent's direct match count, so everything below a matching
			// element stays visible.
			if (currentNode.filterEntryMatches < currentNode.parentXMLElement.filterEntryMatches) {
				currentNode.filterEntryMatches = currentNode.parentXMLElement.filterEntryMatches;
			}
			
			if (currentNode.getMatchByFamilyCount() < currentNode.parentXMLElement.getMatchByFamilyCount()) {
				// Parent family entries are copied only when the child has fewer.
				Iterator<TraceTreeFilterEntry> i = currentNode.parentXMLElement.getMatchByFamily().iterator();
				while (i.hasNext()) {
					currentNode.addMatchByFamily(i.next());
				}
			}

			if (currentNode.directChildrenXMLElement != null) {
				for (AbstractWilyXMLElement currentChildElement:currentNode.directChildrenXMLElement) {
					this.makeChildrenVisible(currentChildElement);
				}
			}
		}
	}
	
	/**
	 * 
	 * @param durationFilterEnty
	 * @param durationNodeType
	 * @return true if the type of duration and node matches the filter and node for the filter
	 */
	private boolean checkDurationFilterMatch(DurationFilterEntry durationFilterEnty, DurationFilterEntry.DURATION_NODE_TYPE durationNodeType) {
		// Each duration type matches exactly one node type. NEUTRAL_NODE matches none.
		if (durationFilterEnty.durationType.equals(DurationFilterEntry.DURATION_TYPE.TOTAL) && ( durationNodeType.equals(DurationFilterEntry.DURATION_NODE_TYPE.TOP_NODE) ) ) {
			return true;
		}
		else if (durationFilterEnty.durationType.equals(DurationFilterEntry.DURATION_TYPE.BACKEND) && ( durationNodeType.equals(DurationFilterEntry.DURATION_NODE_TYPE.BACKEND_NODE) ) ) {
			return true;
		}
		else if (durationFilterEnty.durationType.equals(DurationFilterEntry.DURATION_TYPE.WEBSERVICE) && ( durationNodeType.equals(DurationFilterEntry.DURATION_NODE_TYPE.WEBSERVICE_NODE) ) ) {
			return true;
		}
		else if (durationFilterEnty.durationType.equals(DurationFilterEntry.DURATION_TYPE.SERVLET) && ( durationNodeType.equals(DurationFilterEntry.DURATION_NODE_TYPE.SERVLET_NODE) ) ) {
			return true;
		}
		else if (durationFilterEnty.durationType.equals(DurationFilterEntry.DURATION_TYPE.EJB) && ( durationNodeType.equals(DurationFilterEntry.DURATION_NODE_TYPE.EJB_NODE) ) ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 
	 * @param filterEntry Filter entry to be applied on element
	 * @param element AbstractWilyXMLElement to be checked
	 * @return the number of entries that match the filter.
	 */
	private int applyFilterEntryOnNode(TraceTreeFilterEntry filterEntry, AbstractWilyXMLElement element) {
		int returnValue = 0;
		if (element != null) {
			// The attributes are copied into a fresh set, so adding the Name entry leaves the
			// element's own attributes unchanged.
			Set<Entry<String, Object>> attributeEntrySet = new HashSet<Entry<String, Object>>();
			
			
			
			attributeEntrySet.addAll(element.getAttributesEntrySet());
			
			/* Apply this filter also on the name attribute of element */
			attributeEntrySet.add(new Map.Entry<String, Object>() {

				public String getKey() {
					return "Name";
				}

				public Object getValue() {
					return element.getName();
				}

				public Object setValue(Object value) {
					return null;
				}

			});
			
			if (attributeEntrySet != null) {
				Iterator<Entry<String, Object>> attributeEntrySetIterator = attributeEntrySet.iterator();
				
				Entry<String, Object> currentAttributeEntrySetElement = null;
				while (attributeEntrySetIterator.hasNext()) {
					currentAttributeEntrySetElement = attributeEntrySetIterator.next();
					// A null target name tests every attribute. Otherwise only keys equal to it,
					// ignoring case, are tested.
					if (filterEntry.geTargetName() != null) {
						if (!filterEntry.geTargetName().equalsIgnoreCase(currentAttributeEntrySetElement.getKey())) {
							continue;
						}
					}
					Object attrValue = currentAttributeEntrySetElement.getValue();
					if (attrValue != null) {
						try {
							
							if (filterEntry.getFilter_comparator_type().equals(FILTER_COMPARATOR_TYPE.CONTAINS)) {
								if (attrValue instanceof String) {
									// The comparison ignores case and applies only to String
									// attributes. A non-String filter value throws
									// ClassCastException, which is caught below as no match.
									if ( ((String)attrValue).toUpperCase().contains(((String)filterEntry.getFilterValue()).toUpperCase()) ) {
										++returnValue;
										break;
									}
								}
							}
							else if (filterEntry.getFilter_comparator_type().equals(FILTER_COMPARATOR_TYPE.EQUALS)) {
								// Both values are parsed as long. A NumberFormatException is
								// caught below as no match for this attribute.
								if (filterEntry instanceof DurationFilterEntry) {
									long durationFilterValue = Long.valueOf(filterEntry.getFilterValue().toString());
									if ((durationFilterValue == Long.valueOf(attrValue.toString())) != ((DurationFilterEntry)filterEntry).negativeComparator) {
										if (this.checkDurationFilterMatch((DurationFilterEntry)filterEntry, DurationFilterEntry.determineElementType(element))) {
											++returnValue;
											break;
										}
									}
								}
								// Only entries that are no duration entries compare as
								// case-insensitive strings.
								else if (attrValue instanceof String) {
									if ( ((String)attrValue).equalsIgnoreCase(((String)filterEntry.getFilterValue())) ) {
										++returnValue;
										break;
									}
								}
							}
							else if (filterEntry.getFilter_comparator_type().equals(FILTER_COMPARATOR_TYPE.LESS_OR_EQUALS)) {
								// Only DurationFilterEntry instances are compared here.
								if (filterEntry instanceof DurationFilterEntry) {
									long durationFilterValue = Long.valueOf(filterEntry.getFilterValue().toString());
									// A filter of 500 and an attribute "320" pass, provided the
									// node type fits the duration type.
									if ((Long.valueOf(attrValue.toString()) <= durationFilterValue) != ((DurationFilterEntry)filterEntry).negativeComparator) {
										if (this.checkDurationFilterMatch((DurationFilterEntry)filterEntry, DurationFilterEntry.determineElementType(element))) {
											++returnValue;
											break;
										}
									}
								}
							}
							else if (filterEntry.getFilter_comparator_type().equals(FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS)) {
								if (filterEntry instanceof DurationFilterEntry) {
									long durationFilterValue = Long.valueOf(filterEntry.getFilterValue().toString());
									if ((Long.valueOf(attrValue.toString()) >= durationFilterValue) != ((DurationFilterEntry)filterEntry).negativeComparator) {
										if (this.checkDurationFilterMatch((DurationFilterEntry)filterEntry, DurationFilterEntry.determineElementType(element))) {
											++returnValue;
											break;
										}
									}
								}
							}

						}
						catch (RuntimeException runtimeException) {
							
						}
					}
				}
			}
		}
		
		// When set, a single non-matching entry hides the element and its subtree, even if other
		// entries match.
		if (returnValue == 0) {
			if (filterEntry.getNeverShowExcludedElements()) {
				element.neverVisible = true;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * 
	 * @param element
	 * @param firstElement marks if we are analyzing the first element. The first element must not be considered as a visible parent candidate.
	 * @param entry Entry which defines the matching criteria
	 */
	private void setVisibleByChildrenFlagForParentNodes(AbstractWilyXMLElement element, boolean firstElement, TraceTreeFilterEntry entry) {
		
		// Stops at the root, so the root never receives family marks.
		if (element == null) {
			return;
		}
		else if (element instanceof RootWilyXMLElement ) {
			return;
		}
		else {
			if (!firstElement) {
				// The first element must not be considered as a visible parent candidate.
				element.addMatchByFamily(entry);
			}
			this.setVisibleByChildrenFlagForParentNodes(element.parentXMLElement, false, entry);
		}
	}
	
	/**
	 * Unapply the current filters and set the filter definitions to the pre-filter state
	 */
	public void reset() {
		// A new set replaces the old one, so any reference to the previous set keeps its entries.
		this.filterEntries = new HashSet<TraceTreeFilterEntry>();
		this.filterDuration = null;
		this.filterText = null;
	}
}
