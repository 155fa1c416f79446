/*
 * Pairs a button caption with the callback to invoke when that dialog button is pressed.
 */
package com.sap.wilyread.ui;

public class CustomDialogAction {

	private String buttonCaption = null;
	private CustomDialogActionCallback callback = null;
	
	public CustomDialogAction(String buttonCaption,
			CustomDialogActionCallback callback) {
		this.buttonCaption = buttonCaption;
		this.callback = callback;
	}

	public String getButtonCaption() {
		return buttonCaption;
	}

	public CustomDialogActionCallback getCallback() {
		return callback;
	}
	
	
}
