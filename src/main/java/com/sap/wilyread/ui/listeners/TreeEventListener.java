/*
 * On selection of a TraceTreeNode in a JTree, resets the main frame's diagram zoom to 1.0 and
 * clears its last trace view element, then passes the node to treeNodeSelected; a cleared
 * selection or any other node type is ignored.
 */
package com.sap.wilyread.ui.listeners;

import com.sap.wilyread.data.TraceTreeNode;
import com.sap.wilyread.main.Main;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class TreeEventListener implements TreeSelectionListener {

	@Override
	public void valueChanged(TreeSelectionEvent event) {
		Object source = event.getSource();
		if (source != null && source instanceof JTree) {
			Object node = ((JTree) source).getLastSelectedPathComponent();
			if (node != null && node instanceof TraceTreeNode) {
				Main.getMainFrameInstance().setDiagramLastZoom(1.0);
				Main.getMainFrameInstance().setLastSelectedTraceViewElement(null);
				Main.getMainFrameInstance().treeNodeSelected((TraceTreeNode) node);
			}
		}
	}

}
