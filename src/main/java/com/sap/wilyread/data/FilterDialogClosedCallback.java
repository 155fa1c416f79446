/*
 * Argument-free, single-method callback for notification that a filter dialog has closed.
 */
package com.sap.wilyread.data;

public interface FilterDialogClosedCallback {
	public void filterDialogClosed();
}
