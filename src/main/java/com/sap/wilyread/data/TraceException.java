package com.sap.wilyread.data;

import com.sap.wilyread.xml.AbstractWilyXMLElement;

/**
 * 
 * Contains an exception shown in the diagram with corresponding root xml element.
 *
 */
public class TraceException {

	/**
	 * Both fields are set only in the constructor and have no setters. The message and its element
	 * therefore stay paired.
	 */
	private String exceptionMessageText = null;
	private AbstractWilyXMLElement element = null;
	
	public String getExceptionMessageText() {
		return this.exceptionMessageText;
	}
	
	public AbstractWilyXMLElement getElement() {
		return this.element;
	}
		
	/**
	 *  Corresponding Error message shown in the Error element
	 * @param exceptionMessageText Text of the exception message
	 * @param element Error element that triggered the error message
	 *  
	 */
	public TraceException(String exceptionMessageText, AbstractWilyXMLElement element) {
		this.exceptionMessageText = exceptionMessageText;
		this.element = element;
	}
	
}
