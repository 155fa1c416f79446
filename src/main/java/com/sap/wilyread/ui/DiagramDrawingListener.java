/*
 * Callback that receives the drawer once a diagram draw finishes.
 */
package com.sap.wilyread.ui;

public interface DiagramDrawingListener {
	
	void onDiagramDrawCompleted(DiagramDrawer pDiagramDrawer);

}
