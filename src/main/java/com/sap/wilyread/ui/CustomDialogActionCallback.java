/*
 * Callback for a custom dialog button, given its window and action.
 */
package com.sap.wilyread.ui;

public interface CustomDialogActionCallback {

	public void onCustomActionPerformed(GenericWindowFrame sourceWindow, CustomDialogAction sourceAction);
	
}
