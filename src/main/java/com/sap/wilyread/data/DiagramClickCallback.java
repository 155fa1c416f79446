/*
 * Single-method callback that receives a mouse click event.
 */
package com.sap.wilyread.data;

import java.awt.event.MouseEvent;

public interface DiagramClickCallback {
	public void onMouseClick(MouseEvent e);
}
