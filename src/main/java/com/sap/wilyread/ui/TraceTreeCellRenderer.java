package com.sap.wilyread.ui;

import com.sap.wilyread.data.TraceTreeNode;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.xml.MeasurableWilyXMLElement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the trace tree. A measurable element whose duration reaches Main.warningDurationMillis
 * or Main.criticalDurationMillis is shown in the warning or the critical colour.
 */
public class TraceTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	public static final Color WARNING_COLOR = new Color(204, 102, 0);
	public static final Color CRITICAL_COLOR = Color.RED;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// the selection colours stay, so the selected node remains readable
		if (!selected && value instanceof TraceTreeNode && ((TraceTreeNode) value).wilyXMLElement instanceof MeasurableWilyXMLElement) {
			long duration = ((MeasurableWilyXMLElement) ((TraceTreeNode) value).wilyXMLElement).getDuration();
			if (duration >= Main.criticalDurationMillis) {
				setForeground(CRITICAL_COLOR);
			}
			else if (duration >= Main.warningDurationMillis) {
				setForeground(WARNING_COLOR);
			}
		}
		return this;
	}
}
