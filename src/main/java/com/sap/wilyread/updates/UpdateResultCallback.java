/*
 * Receives the result once an update check finishes, whether or not it succeeded.
 */
package com.sap.wilyread.updates;

public interface UpdateResultCallback 
{
	public void onUpdateCheckFinished(UpdateCheckResult result);
}
