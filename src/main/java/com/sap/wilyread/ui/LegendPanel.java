/*
 * Stacks one row per Trace View colour in a single-column grid, each row a bordered swatch
 * followed by its caption, in the order normal, selected, exception. The colours, the border and
 * the swatch height come from DiagramDrawer's static fields when the panel is built.
 */
package com.sap.wilyread.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A swatch and a caption for each colour of the Trace View.
 */
public class LegendPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public LegendPanel() {
		setLayout(new GridLayout(0, 1));
		addEntry(DiagramDrawer.diagramElementColor, "Element");
		addEntry(DiagramDrawer.diagramSelectedElementColor, "Selected element");
		addEntry(DiagramDrawer.diagramExceptionOwnerElementColor, "Element with an exception");
	}

	private void addEntry(Color color, String caption) {
		JPanel entryPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JPanel swatch = new JPanel();
		swatch.setBackground(color);
		swatch.setBorder(BorderFactory.createLineBorder(DiagramDrawer.diagramElementBorderColor));
		// The swatch is 40 pixels wide and as tall as one diagram element row.
		swatch.setPreferredSize(new Dimension(40, DiagramDrawer.ELEMENT_HEIGHT_PIXELS));
		entryPanel.add(swatch);
		entryPanel.add(new JLabel(caption));
		add(entryPanel);
	}
}
