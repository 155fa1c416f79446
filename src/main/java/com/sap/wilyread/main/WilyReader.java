package com.sap.wilyread.main;

import com.sap.wilyread.constants.Constants;
import com.sap.wilyread.data.TraceException;
import com.sap.wilyread.data.TraceTreeFilter;
import com.sap.wilyread.data.TraceTreeNode;
import com.sap.wilyread.parser.PlainTextFileParser;
import com.sap.wilyread.xml.AbstractWilyXMLElement;
import com.sap.wilyread.xml.GenericWilyXMLElement;
import com.sap.wilyread.xml.MeasurableWilyXMLElement;
import com.sap.wilyread.xml.ParameterWilyXMLElement;
import com.sap.wilyread.xml.PlainTransactionTracersSession;
import com.sap.wilyread.xml.RootWilyXMLElement;
import com.sap.wilyread.xml.TraceHeaderWilyXMLElement;
import com.sap.wilyread.xml.TransactionTracerSession;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

//this class heavily uses SAX Parser for reading xml files
public class WilyReader extends DefaultHandler{

	/**
	 * Selects the parser: SAX for XML files, or PlainTextFileParser for the agent's plain-text
	 * output.
	 */
	public enum SourceFileType {
        XML,
        PLAINTEXT
    }
	
	//max depth of xml elements hierarchy
	public int elementsMaxDepth = 0;
	
	//path to source file
	public String filePath = null;
	
	//active filter
	public TraceTreeFilter filter = new TraceTreeFilter();
	
	//list of exceptions found during read and parse
	private List<TraceException> traceExceptions = null;
	
	/*
	 * structure for caching count of transaction traces on level and their corresponding elements
	 *
	 *  structure:			Map< 
	 *  						header element, 
	 *  						Map<
	 *  							MetricPath, 
	 *  							Set = {
	 *  								... of elements available on that level whose MetricPath matches above defined
	 *  							}
	 *  						>
	 *  					>
	 */
	private Map<AbstractWilyXMLElement, 					//header element
				Map<String, 								//metric path
					Set<AbstractWilyXMLElement>				//elements
				    >	
		 		>
	elementCounter = null;
	
	
	/**
	 * Adds exception to list of all exceptions and their corresponding elements
	 * @param p_traceException
	 */
	private void addTraceException(TraceException p_traceException) {
		
		if(p_traceException == null) {
			return;
		}

		// The list is created lazily, so getTraceExceptions returns null until the first exception
		// is added.
		if(traceExceptions == null) {
			traceExceptions = new LinkedList<TraceException>();
		}
		
		traceExceptions.add(p_traceException);
	}
	
	/**
	 * Returns list of exceptions found during read/parse of source file
	 * @return List<TraceException>.. list of exceptions found during read/parse of source file
	 */
	public List<TraceException> getTraceExceptions() {
		
		if(traceExceptions != null) {
			// Callers get a copy, so changes to it do not touch the internal list. The result is
			// null, not empty, when no exception was found.
			return new LinkedList<TraceException>(traceExceptions);
		}
		
		return null;
	}
	

	
	/**
	 * Determines TraceException corresponding to method argument element
	 * @param p_element
	 * @return
	 */
	public TraceException getExceptionForElement(AbstractWilyXMLElement p_element) {

		if(traceExceptions == null) {
			return null;
		}
		
		for(TraceException currentTraceException: traceExceptions) {

			// Elements are compared by identity, and the first exception recorded for the element
			// wins.
			if(currentTraceException.getElement() == p_element) {
				return currentTraceException;
			}
		}
		
		return null;
	}
	
	
	
	
	//instance of root element
	public RootWilyXMLElement rootElement = new RootWilyXMLElement();

	//reference to catched sessions
	private List<TransactionTracerSession> transactionTracerSessionList = new LinkedList<TransactionTracerSession>();

	//reference to catched currently active session .. to speed up access to active session
	private TransactionTracerSession currentTransactionTraceSession = null;
	
	//instance of root node in tree hierarchy
	public DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(Constants.SESSIONS);

	//currently active xml element
	private AbstractWilyXMLElement currentXMLElement = null;

	// list of currently open elements
	private List<AbstractWilyXMLElement> openElements = new LinkedList<AbstractWilyXMLElement>();
	
	
	
	
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public void endDocument() throws SAXException {

		// A session still open at document end is closed here, before listeners are told the parse
		// has finished.
		if(currentTransactionTraceSession != null ) {
			currentTransactionTraceSession.closeXMLElementProcessing();
		}
		
		super.endDocument();
		
		//send signal that xml parse has been finished
		Main.xmlParseFinished(this);
	}
	
	
	// ===========================================================
	// Methods überschrieben von DefaultHandler
	// ===========================================================

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException e) throws SAXException {
		super.warning(e);
	}
	
	
	
	
	/**
	 * Reads wily xml file
	 * @param fileFullPath
	 * @param fileType
	 */
	public void readWilyXML(String fileFullPath, SourceFileType fileType) {
		
		try {
			
			File file = new File(fileFullPath);
			
			parseDocument(file, fileType);
			
			//set hard update mode to false right after adding xml source file
			// means that from now on tables should be updated soft instead of hard
			if(Main.memoryManager != null) {
				Main.memoryManager.setHardUpdateMode(false);
			}
			
		} catch (Exception ex) {
			Main.gMainFrame.showErrorDialog(null, ex);
		}
	}
	
	/**
	 * Parses document generated with source
	 * wily: handles xml.files
	 * plain text: handles file in plain text format as generated by agent when plain option has been turned on
	 * 
	 * @param file
	 * @param fileType
	 */
	private void parseDocument(File file, SourceFileType fileType) {
		
		// The cache, the exception list and the open elements are reset for each parsed file, so
		// results from an earlier file never mix with the new one.
		openElements.clear();
		elementCounter = new HashMap<AbstractWilyXMLElement, 					//header element
	 								Map<String, 								//metric path
										Set<AbstractWilyXMLElement>				//elements
								    	>	
					 			>();
		
		traceExceptions = null;
		
		Main.sourceFileType = fileType;
		
		
		//SAX parse file.. we are our own handler
		if(fileType == SourceFileType.XML) {
			
						
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = null;
			
			try {
				//do not resolve external entities or load external DTDs
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				sp = spf.newSAXParser();
				sp.parse( file.getAbsolutePath(), this );
			}
			catch(SAXException se) {
				Main.gMainFrame.showErrorDialog(null, se);
			}
			catch(ParserConfigurationException pce) {
				Main.gMainFrame.showErrorDialog(null, pce);
			}
			catch (IOException ie) {
				Main.gMainFrame.showErrorDialog(null, ie);
			}
			finally {
				if(sp != null) {
					// The parser is reset and released only if it was created, so a configuration
					// failure skips this block.
					sp.reset();
					sp = null;
					System.gc();
				}
			}
		}
		else {

			try {
				PlainTextFileParser plainTextFileParser = new PlainTextFileParser();
				plainTextFileParser.parse(file.getAbsolutePath(), this);
			}
			catch(Exception pce) {
				Main.gMainFrame.showErrorDialog(null, pce);
			}
			finally {
				System.gc();
			}
		}
	}
	

	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		TraceTreeNode currentTraceTreeNode = null;
		currentXMLElement = null;

		if(uri.equalsIgnoreCase("PLAIN_NONROOT") && attributes.getLength() < 1) {
			"".toString();
		}
		
		
		//if we have a starting element for a TransactionTracerSession
		if(qName.equalsIgnoreCase("TransactionTracerSession")) {

			// A uri of PLAIN_ROOT selects the plain-text session type. Any other uri, including
			// one from the XML parser, gives a regular session.
			if(uri != null && uri.equalsIgnoreCase("PLAIN_ROOT")) {
				currentTransactionTraceSession = new PlainTransactionTracersSession();
			}
			else {
				currentTransactionTraceSession = new TransactionTracerSession();
			}
			// The time units are global, so the last session read decides the units shown for
			// every session.
			Main.timeUnits =  attributes.getValue("TimeUnits");

			//if we could not determine timeunits in SAXParser
			if(Main.timeUnits == null) {
				Main.timeUnits = Constants.DEFAULT_TIMEUNITS;
			}

			transactionTracerSessionList.add(currentTransactionTraceSession);
			currentXMLElement = currentTransactionTraceSession;

			//add current as child to root element
			rootElement.addChildXMLElement(currentXMLElement);

			//set and add tree node for above new instantiated session
			currentTraceTreeNode = new TraceTreeNode(currentXMLElement);

			rootNode.add(currentTraceTreeNode);
		}

		else {

			//if we have a transaction trace start tag
			if(qName.equalsIgnoreCase("TransactionTrace")) {
				currentXMLElement = new TraceHeaderWilyXMLElement();
			}

			//if xml element has attribute of "Duration" in it .. 
			else if(attributes.getIndex("Duration") > -1) {
				currentXMLElement = new MeasurableWilyXMLElement();
			}
			else if(qName.equalsIgnoreCase("Parameter")) {
				currentXMLElement = new ParameterWilyXMLElement();
			}
			else
				currentXMLElement = new GenericWilyXMLElement();

			currentTraceTreeNode = new TraceTreeNode(currentXMLElement);
		}

		currentXMLElement.traceTreeNode = currentTraceTreeNode;



		//determine parent
		AbstractWilyXMLElement parentElement = null;

		// The last open element is the innermost unclosed tag, so it becomes the parent. An empty
		// stack means the element has no parent.
		if(openElements.size() > 0) {
			parentElement = openElements.get(openElements.size() - 1);
		}

		//add new element as child of parent
		//add to children date structure of parent
		if(parentElement != null) {
			parentElement.addChildXMLElement(currentXMLElement);

			//add to trace tree node of parent
			parentElement.traceTreeNode.add(currentTraceTreeNode);

			//set parent refence
			currentXMLElement.parentXMLElement = parentElement;
		}

		currentXMLElement.setName(qName);



		boolean hasException = false;
		String exceptionText = null;

		if(currentXMLElement != null) {

			for(int i = 0; i < attributes.getLength(); i++) {
				try {
					String attrName = attributes.getQName(i);
					String attValue = attributes.getValue(i);
					currentXMLElement.putAttributeValue(attrName, attValue);
					
					//detect if the node has an "Exception" parameter value; its text is taken from
					//the Value attribute, whether it comes before or after Name
					if(currentXMLElement instanceof ParameterWilyXMLElement && attrName != null) {
						if("Name".equalsIgnoreCase(attrName.trim()) && attValue != null && "Exception".equalsIgnoreCase(attValue.trim())) {
							hasException = true;
						}
						else if("Value".equalsIgnoreCase(attrName.trim())) {
							exceptionText = attValue;
						}
					}
				}
				catch (ParseException e) {
					throw new SAXException(e);
				}
			}
			
			
			if(hasException) {

				
				AbstractWilyXMLElement parentOfExceptionParamater = currentXMLElement.parentXMLElement;
				
				// A Parameter that flags an exception usually sits under a Parameters element, so
				// the exception is recorded against the grandparent. If the Parameter has fewer
				// than two ancestors, nothing is recorded.
				if(parentOfExceptionParamater != null && parentOfExceptionParamater.parentXMLElement != null) {
					addTraceException(new TraceException(exceptionText, parentOfExceptionParamater.parentXMLElement));
				}
				
			}
			
		}

		
		

		// Every start tag is pushed here and popped in endElement, so the stack always mirrors the
		// current nesting.
		openElements.add(currentXMLElement);
	}


	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {

		// This pops the element opened by the matching start tag. It relies on the parser
		// delivering balanced start and end events.
		AbstractWilyXMLElement lastOpenElement = openElements.remove(openElements.size() - 1);
		if(lastOpenElement == currentTransactionTraceSession) {
			currentTransactionTraceSession = null;
		}
		
		
		lastOpenElement.closeXMLElementProcessing();

		if(currentXMLElement != null)
			currentXMLElement.closeXMLElementProcessing();

		currentXMLElement = null;
	}


	/**
	 * Returns list of detected session elements
	 * @return
	 */
	public List<TransactionTracerSession> getTransactionTracerSessionList() {
		return transactionTracerSessionList;
	}
	
	
	
	/**
	 * Adds element and all its measurable descendants to the cache of elements
	 * grouped by header element and metric path
	 * 
	 * @param element
	 * @param headerElement
	 */
	public void addElementToLevelCounter(AbstractWilyXMLElement element, AbstractWilyXMLElement headerElement) {

		if(element == null) {
			return;
		}
		
		String metricPath = element.getMetricPath();
		
		// Only measurable elements with a non-empty metric path are cached, but the recursion
		// below still visits every child. The path is upper-cased so lookups ignore case.
		if(metricPath != null && metricPath.length() > 0 && element instanceof MeasurableWilyXMLElement) {
			//convert to upper char
			metricPath = metricPath.toUpperCase();
		
			//try on header
			Map<String, Set<AbstractWilyXMLElement>> headerMap = elementCounter.get(headerElement);
			if(headerMap == null) { 
				headerMap = new HashMap<String, Set<AbstractWilyXMLElement>>();
			}
			
			
			Set<AbstractWilyXMLElement> elementSet  = headerMap.get(metricPath);
			if(elementSet == null) {
				elementSet = new HashSet<AbstractWilyXMLElement>();
			}
			elementSet.add(element);
			headerMap.put(metricPath, elementSet);
			// A newly created set or map is not yet stored, so both are written back on every
			// call.
			elementCounter.put(headerElement, headerMap);
		}
		
		
		//go through all children
		if(element.directChildrenXMLElement != null) {
			for(AbstractWilyXMLElement childElement: element.directChildrenXMLElement) {
				addElementToLevelCounter(childElement, headerElement);
			}
		}

	}
	


	
	
	
	/**
	 * Determines first header parent 
	 * meaning that first parent in direct hierarchy that is direct child of TransactionTraceSessions
	 * 
	 * @param p_element
	 * @return
	 */
	private AbstractWilyXMLElement getHeaderElement(AbstractWilyXMLElement p_element) {
		
		if(p_element == null) {
			return null;
		}
		
		AbstractWilyXMLElement directParentElement = p_element;
		
		while(directParentElement != null) {
			// The header is the ancestor whose parent is a session. It returns null for a session
			// itself, the root, or a detached element.
			if(directParentElement.parentXMLElement instanceof TransactionTracerSession) {
				return directParentElement;
			}
			
			directParentElement = directParentElement.parentXMLElement;
		}

		
		return null;
	}
	

	/**
	 * Returns number of elements for specific metric path on same level as element 
	 * @param p_element
	 * @return
	 */
	public Integer getElementCountOnItsLevel(AbstractWilyXMLElement p_element) {
		
		Set<AbstractWilyXMLElement> elementSet = getElementsWithSameMetricPathOnLevel(p_element);
		
		//now filter to return only those on same level 
		
		if(elementSet != null) {
			
			int elementCountOnLevel = 0;
			
			for(AbstractWilyXMLElement sameMetricPathElement: elementSet) {
				// The set is already filtered by depth, so this count equals the set size.
				if(sameMetricPathElement.depthInHierarchy == p_element.depthInHierarchy) {
					elementCountOnLevel++;
				}
			}
			
			return elementCountOnLevel;
		}

		// Zero is returned when there is no metric path, no header, or no cached entry.
		return 0;
	}
	

	/**
	 * Returns set of elements with same metric path on same level under the same header element
	 * @param p_element
	 * @return
	 */
	private Set<AbstractWilyXMLElement> getElementsWithSameMetricPathOnLevel(AbstractWilyXMLElement p_element) {
		
		if(p_element == null || p_element.getMetricPath() == null ) {
			return null;
		}
		
		// The key is upper-cased the same way as in addElementToLevelCounter, so paths differing
		// only in case match.
		String metricPath = p_element.getMetricPath().toUpperCase();
		AbstractWilyXMLElement headerElement = getHeaderElement(p_element);

		//now filter to return only those on same level 
		Set<AbstractWilyXMLElement> elementsWithSameMetricPath = new HashSet<AbstractWilyXMLElement>();
		
		// A null header is looked up as a null key, which finds nothing unless such an entry was
		// stored.
		Map<String, Set<AbstractWilyXMLElement>> headerMap = elementCounter.get(headerElement);
		if(headerMap != null) {
			Set<AbstractWilyXMLElement> elementSet = headerMap.get(metricPath);
			if(elementSet != null) {
				
				// This keeps only elements at the same depth as the argument, so depths must be
				// counted before this is called.
				for(AbstractWilyXMLElement sameMetricPathElement: elementSet) {
					if(sameMetricPathElement.depthInHierarchy == p_element.depthInHierarchy) {
						elementsWithSameMetricPath.add(sameMetricPathElement);
					}
				}
				
				return elementsWithSameMetricPath;
			}
		}
		
		return null;
	}
	

	/**
	 * counts elements depth 
	 * fills counter that can later on be used for determine maximum depth of hierarchy
	 * @param element
	 * @param parentDepthCounter
	 */
	private void countElementsDepth(AbstractWilyXMLElement element, int parentDepthCounter) {

		if(element == null) {
			return;
		}
		
		// Only measurable elements add a level, and all others keep their parent's depth. Starting
		// from -1 at the root, three nested measurable elements get 0, 1 and 2, while a Parameters
		// element between them keeps the value above it.
		element.depthInHierarchy = parentDepthCounter;
		
		if(element instanceof MeasurableWilyXMLElement) {
			element.depthInHierarchy++;
		}
		
		// determine maximum
		if(element.depthInHierarchy > elementsMaxDepth) { 
			elementsMaxDepth = element.depthInHierarchy;
		}
		
		//child elements do it too
		if(element.directChildrenXMLElement != null) {
			for(AbstractWilyXMLElement childElement: element.directChildrenXMLElement) {
				countElementsDepth(childElement, element.depthInHierarchy);
			}
		}
	}




	/**
	 * for internal digging into hierarchy ... to determine where they are in different levels of elements hierarchy
	 */
	public void countAllElementsDepth() {
		
		elementsMaxDepth = 0;
		
		if(rootElement != null) {
			countElementsDepth(rootElement, -1);
			
			//set minimum of max element depth to 1
			if(elementsMaxDepth < 0) {
				elementsMaxDepth = 1;
			}
		}
		else {
			return;
		}

		//count only by iterating over direct elements
		if(rootElement != null && rootElement.directChildrenXMLElement != null) {

			for(AbstractWilyXMLElement  tracerSessionElement: rootElement.directChildrenXMLElement) {
				if(tracerSessionElement != null && tracerSessionElement.directChildrenXMLElement != null) {
					for(AbstractWilyXMLElement childElement: tracerSessionElement.directChildrenXMLElement) {
						// Each direct child of a session is its own header key, so counts never
						// mix elements from different traces.
						Main.gMainFrame.wilyReader.addElementToLevelCounter(childElement, childElement);
					}
				}
			}
		}
	}




	/**
	 * Determines cumulated duration for elements with same path on same level .. and returns it as text with time units
	 * 
	 * @param p_element
	 * @return
	 */
	public String getElementsCumulatedDurationOnLevel(AbstractWilyXMLElement p_element) {
		
		long cumulatedDuration = 0;
		
		Set<AbstractWilyXMLElement> elementSet = getElementsWithSameMetricPathOnLevel(p_element);
		
		if(elementSet != null) {

			for(AbstractWilyXMLElement sameMetricPathElementOnLevel: elementSet) {
				if (sameMetricPathElementOnLevel != null && sameMetricPathElementOnLevel instanceof MeasurableWilyXMLElement) {
					// Durations of matching elements on the level are summed. For example, 120 and
					// 80 give "200 (" followed by the time units and ")". An empty or missing set
					// gives 0.
					cumulatedDuration = cumulatedDuration + ((MeasurableWilyXMLElement) sameMetricPathElementOnLevel).getDuration();
				}
			}
		}
		
		return cumulatedDuration + " (" + Main.timeUnits + ")";
	}

	
	
	
	/**
	 * Determines for element UserID parameter if defined
	 * basically it goes up to top parent of element .. 
	 * so to the first element directly under transaction tracer session element
	 * 
	 * then takes its first child, looks for its parameters child element and searches through all parameters for one where attribute name equals to User ID
	 * then it gets attribute value of attribute value for above determined parameters element
	 * 
	 * 
	 * @param p_element
	 * @return
	 */
	public Object getUserNameForElement(AbstractWilyXMLElement p_element) {
		
		//determine top parent to so we can proceed with checking for parameters
		AbstractWilyXMLElement topParentElement = getHeaderElement(p_element);
		
		//if there are some childs
		if(topParentElement != null && topParentElement.directChildrenXMLElement != null) {
			
			// The user id is read only from the first child of the header, from its Parameters
			// child. The Name must equal "User ID" exactly, since this check is case-sensitive.
			AbstractWilyXMLElement firstMeasurableChild = topParentElement.directChildrenXMLElement.get(0);
			

			if(firstMeasurableChild != null && firstMeasurableChild.directChildrenXMLElement != null) {

					//iterate over all children and search for parameters
					for(AbstractWilyXMLElement child: firstMeasurableChild.directChildrenXMLElement) {
						if(child != null && "Parameters".equals(child.getName()) && child.directChildrenXMLElement != null) {
							
							//iterate over all direct elements and look for NAME attrib with value == User ID
							for(AbstractWilyXMLElement paramElement: child.directChildrenXMLElement) {
								
								if(paramElement != null) {
									Set<Map.Entry<String, Object>> entrySet = paramElement.getAttributesEntrySet();
									if(entrySet != null) {
										for(Map.Entry<String, Object> entry: entrySet) {
											if(entry != null && "Name".equals(entry.getKey()) && "User ID".equals(entry.getValue())) {
												return paramElement.getAttributeByName("Value");
											}
										}
									}
								}
							}
						}
					}
				}
		}
		
		return null;
	}


}
