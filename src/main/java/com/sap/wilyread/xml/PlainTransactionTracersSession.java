/*
 * Subtype of TransactionTracerSession that adds no fields or behaviour.
 */
package com.sap.wilyread.xml;

public class PlainTransactionTracersSession extends TransactionTracerSession 
{

}
