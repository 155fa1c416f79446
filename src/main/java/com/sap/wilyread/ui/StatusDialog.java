/*
 * Declares an empty dialog whose public fields hold only a label text and a WilyReader reference.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.main.WilyReader;

import javax.swing.JDialog;

public class StatusDialog extends JDialog {
	public String labelText = null;
	private static final long serialVersionUID = 1L;
	public WilyReader wilyReader = null;
}
