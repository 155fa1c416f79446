/*
 * Turns a brace-structured text trace into SAX events for a DefaultHandler. The first pass reads
 * the file in chunks and scans it byte by byte: each "{" opens a node, each "}" closes the newest
 * open node, and every node is attached to the nearest open node one level up. Only byte offsets
 * are kept in that pass. Afterwards processElement re-reads each node's range, turns its lines
 * into attributes, and emits element events depth-first inside one synthetic root. All per-parse
 * state lives in fields, so an instance can run only one parse at a time.
 */
package com.sap.wilyread.parser;

import com.sap.wilyread.main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PlainTextFileParser {
	
	private File file = null;
	
	public static final int bufferSize = 8096;
	private static final String ATTRIBUTE_DELIMITER = ":";

	/**
	 * Replaced for every chunk, and processBytes reads from it. Each chunk's indices are therefore
	 * relative to offset.
	 */
	byte[] globalByteBuffer = null;
	
	public static String PLAINTEXT_BEGIN_SECTION = "{";
	public static String PLAINTEXT_END_SECTION = "}";
	
	/**
	 * Brace depth at the scan position: 0 outside all braces, plus one for each "{" still open.
	 */
	private int currentLevel = 0;
	
	/**
	 * Absolute file position of byte 0 of the current chunk, so i + offset is a file position.
	 */
	private int offset = 0;
	
	private Set<PlainElement> rootElements = null;
	
	private DefaultHandler defaultHandler = null;
	
	private static final String EXCLUDE_ATTRIBUTE = "Called Components";
	
	private PlainElement lastClosedElement = null;
	
	// set by text other than braces and whitespace after the last "}"
	private boolean textAfterLastClosedElement = false;
	
	/**
	 * Stack of open nodes, with the newest last. Closing braces pop from it, and parent lookup
	 * searches it from the top.
	 */
	private List<PlainElement> elements = null;
	
	public void parse(String fileName, DefaultHandler defaultHandler) throws IOException, SAXException {
		
		this.defaultHandler = defaultHandler;
		currentLevel = 0;
		lastClosedElement = null;
		rootElements = new LinkedHashSet<PlainElement>();
		elements = new LinkedList<PlainElement>();
		
		file = new File(fileName);
		
		FileInputStream fileInputStream = new FileInputStream(file);
		
		try {
			offset = 0;
			while (true) {
				globalByteBuffer = new byte[bufferSize];		
				int bytesRead = -1;
				try {
					bytesRead = fileInputStream.read(globalByteBuffer);
				} catch (RuntimeException e) {
					Main.gMainFrame.showErrorDialog(null, e);
					throw e;
				}
				if (bytesRead > 0) {
					processBytes(bytesRead);
				}
				
				// A short read is taken as the end of the file, so the last chunk is processed
				// before the loop stops.
				if (bytesRead < bufferSize) {
					break;
				}
				
				offset += bytesRead;
			}	
			
			// The tree is now reachable only through rootElements; the open-node stack is no
			// longer needed.
			elements.clear();
			
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		// Events are only sent once the whole file has been scanned, so the handler sees every
		// top-level node under one synthetic root carrying the three fixed attributes.
		defaultHandler.startDocument();
		
		// Add root "transaction trace session" element
		PlainAttributes rootAttributes = new PlainAttributes(new LinkedList<PlainAttribute>());
		rootAttributes.attributes.add(new PlainAttribute("Name", "Root session"));
		rootAttributes.attributes.add(new PlainAttribute("Duration", "0"));
		rootAttributes.attributes.add(new PlainAttribute("Metric Path", "Root session"));
		
		defaultHandler.startElement("PLAIN_ROOT", null, "TransactionTracerSession", rootAttributes);
		
		for (PlainElement currentElement : rootElements) {
			processElement(currentElement);
		}
		
		// Close root element
		defaultHandler.endElement(null, null, "TransactionTracerSession");
		
		defaultHandler.endDocument();

	}

	/**
	 * Reads one node's bytes from the file again, builds its attributes, emits its element, and
	 * then recurses into its children before closing it. This gives depth-first document order.
	 */
	private void processElement(PlainElement currentElement) throws IOException, SAXException {
		
		List<PlainElement> children = currentElement.getChildren();
		
		byte[] byteBuffer = null;
		ByteBuffer buf = null;
		try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
			FileChannel ch = in.getChannel();

	        // Example: begin 10, end 42 reads the 32 bytes at positions 10 to 41. An element that no
	        // brace ends reaches to the end of the file.
	        int bufSize = (currentElement.getAttributesEndIndex() < 0 ? (int) file.length() : currentElement.getAttributesEndIndex()) - currentElement.getAttributesBeginIndex();
	        buf = ByteBuffer.allocateDirect(bufSize);

	        // Seeks to the node's begin index, so the read returns the node's own text and nothing
	        // before it.
	        ch.position(currentElement.getAttributesBeginIndex());
	        int numRead  = ch.read(buf);
	        // Moves the buffer back to position 0 so that get copies the bytes just read.
	        buf.rewind();

	        // Sized to the bytes actually read, which can be fewer than bufSize.
	        byteBuffer = new byte[numRead];
	        buf.get(byteBuffer);
		}

        // Lines are split on newline only; any trailing carriage return is removed later by trim.
        String[] lines = new String(byteBuffer, "UTF-8").split("\n");
        
        List<PlainAttribute> attributes = new LinkedList<PlainAttribute>();
        
        for (String currentLine : lines) {
        	String fixedLine = currentLine.trim();
        	if (fixedLine.length() > 0) {
	        	// Is this an attribute?
	        	if (fixedLine.contains(ATTRIBUTE_DELIMITER)) {
	        		// Split at the first colon, so "Time: 12:30" gives name "Time" and value
	        		// "12:30". A "Called Components" line is dropped whatever its case.
	        		String name = fixedLine.substring(0, fixedLine.indexOf(ATTRIBUTE_DELIMITER)).trim();
	        		if (!name.toUpperCase().equals(EXCLUDE_ATTRIBUTE.toUpperCase())) {
	        			attributes.add(new PlainAttribute(name, fixedLine.substring(fixedLine.indexOf(ATTRIBUTE_DELIMITER) + 1).trim()));
	        		}
	        	} else {
	        		if (!fixedLine.equalsIgnoreCase(PLAINTEXT_BEGIN_SECTION) &&
	        		    !fixedLine.equalsIgnoreCase(PLAINTEXT_END_SECTION)) {
	        			// No attribute, just plain text
	        			attributes.add(new PlainAttribute("Non-Attribute Text", fixedLine));	        		    	
	        		}
	        	}
        	}
        }

        buf.clear();
        
        String qName = "CalledComponent";

        // Depth 0 (text outside all braces) becomes a TransactionTrace; every deeper node becomes
        // a CalledComponent.
        if (currentElement.getLevel() < 0) {
        	// This should never happen
        	throw new IllegalStateException("Invalid element levels.");
        } else if (currentElement.getLevel() == 0) {
        	qName = "TransactionTrace";
        }
        
        // A node without attributes emits no element, and its children are not emitted either.
        if (attributes.size() > 0) {
        	defaultHandler.startElement("PLAIN_NONROOT", null, qName, new PlainAttributes(attributes));
        	if (children != null) {
		        for (PlainElement currenChild : children) {
		        	processElement(currenChild);
	        	}
        	}
        	defaultHandler.endElement(null, null, qName);
        }

        if (currentElement.getAttributesBeginIndex() < 0) {
        	throw new IllegalStateException("Malformed file.");
        }

	}

	private void processBytes(int bytesRead) throws UnsupportedEncodingException {

        // One char per byte, so that indices are byte positions; "{" and "}" never occur inside a
        // multi-byte UTF-8 character.
        String currentString = new String(globalByteBuffer, 0, bytesRead, "ISO-8859-1");
        
        // Only the first chunk opens the initial level-0 node at position 0, which holds the text
        // before the first brace.
        if (offset < 1) {
        	addNewElement(offset, currentLevel);
        }
		
        for (int i=0; i < currentString.length(); i++) {
        	
        	String currentChar = currentString.substring(i, i+1);
        	if (currentChar.equals(PLAINTEXT_BEGIN_SECTION)) {
        		
        		// Text between a "}" and the next "{" becomes a sibling element at the current
        		// level, starting just after the closing brace. Blocks with only whitespace
        		// between them share their parent.
        		if (lastClosedElement != null) {
        			if (textAfterLastClosedElement) {
        				// Example: a block closed by "}" at position 42 gets a sibling starting at
        				// 43, but only when non-whitespace text came after that brace.
        				addNewElement(lastClosedElement.getAttributesEndIndex() + 1, currentLevel);
        			}
        			lastClosedElement = null;
        		}
        		currentLevel++;
        		// The new node's text starts just after the "{". addNewElement also ends the
        		// previous open node at the "{" itself, because of the exclusive end.
        		addNewElement(i + offset + 1, currentLevel);
        		
        	} else if (currentChar.equals(PLAINTEXT_END_SECTION)) {
        		
        		PlainElement lastElement = removeLastElement();
        		// The end is already set when a nested "{" ended this node's text earlier. That
        		// earlier end is kept, and lastClosedElement is not updated.
        		if (lastElement.getAttributesEndIndex() < 1) {
        			lastElement.setAttributesEndIndex(i + offset);
        			lastClosedElement = lastElement;
        		}
        		
        		// Attaching the node again has no effect, because children and roots are sets;
        		// currentLevel has not been decremented yet, so the same parent is found.
        		assignParentElement(lastElement);
        		textAfterLastClosedElement = false;

        		currentLevel--;
        	
        	} else if (currentChar.trim().length() > 0) {
        		textAfterLastClosedElement = true;
        	}
        }

	}

	private PlainElement removeLastElement() {
		if (elements.size() > 0) {
			return elements.remove(elements.size() - 1);
		}
		return null;
	}
	
	private PlainElement getLastElement() {
		if (elements.size() > 0) {
			return elements.get(elements.size() - 1);
		}
		return null;
	}
	
	/**
	 * Pushes a node starting at position. If the node on top of the stack has no end yet, its
	 * range is closed just before this one begins.
	 */
	private PlainElement addNewElement(int position, int level) {

		PlainElement lastElement = getLastElement();
		if ((lastElement != null) && lastElement.getAttributesEndIndex() < 0) {
			lastElement.setAttributesEndIndex(position - 1);
		}
		
		PlainElement newElement = new PlainElement(position, level);
		elements.add(newElement);

		assignParentElement(newElement);
		
		return newElement;
		
	}

	private void assignParentElement(PlainElement element) {

		PlainElement parentElement = findParentElement(element);
		
		if (parentElement != null) {
			parentElement.addChild(element);
		} else {
			rootElements.add(element);
		}
		
	}

	/**
	 * Searches the stack from the top for the newest node whose level is currentLevel - 1. It
	 * returns null at depth 0, and the node then becomes a root.
	 */
	private PlainElement findParentElement(PlainElement lastElement) {
	
		// Look for parent of level [curentLevel - 1] 
		int i = elements.size()-1;
		while (i > -1) {
			PlainElement inspectedElement = elements.get(i);
			if (inspectedElement.getLevel() == currentLevel - 1) {
				return inspectedElement;
			}
			i--;
		}
		return null;
	}

}
