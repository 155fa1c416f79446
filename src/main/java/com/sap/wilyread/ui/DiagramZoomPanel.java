/*
 * Zoom toolbar and selection panel for the trace diagram. The plus, minus and fit buttons act on
 * whatever drawer Main currently returns, and do nothing when there is none. As a drawing
 * listener, onDiagramDrawCompleted rewrites the zoom caption and the selection text from the main
 * frame's state after every completed draw. The panel therefore follows both zoom changes and
 * clicks on bars.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.data.TraceException;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;
import com.sap.wilyread.xml.AbstractWilyXMLElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class DiagramZoomPanel extends JPanel implements DiagramDrawingListener {

	/**
	 * Caption rewritten after each draw with the zoom percentage.
	 */
	private JLabel lblZoomPanelCaption = new JLabel();
	/**
	 * Read-only, multi-line description of the selected element.
	 */
	private JTextArea lblSelected = new JTextArea();
	private JPanel pnlZoomSelected = new JPanel();

	private static final long serialVersionUID = 1L;

	/**
	 * Create the panel.
	 */
	public DiagramZoomPanel() {

		setLayout(new BorderLayout(0, 0));

		// Uses the drawer's selected-bar colors, so the panel matches the highlighted bar.
		pnlZoomSelected.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
		pnlZoomSelected.setBackground(DiagramDrawer.diagramSelectedElementColor);
		lblSelected.setForeground(DiagramDrawer.diagramSelectedElementLabelFontColors);
		lblSelected.setBackground(DiagramDrawer.diagramSelectedElementColor);
		add(pnlZoomSelected, BorderLayout.SOUTH);
		pnlZoomSelected.setLayout(new BorderLayout(0, 0));
		pnlZoomSelected.add(lblSelected);
		lblSelected.setEditable(false);

		
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		add(toolBar, BorderLayout.CENTER);

		JButton btnZoomIn = new JButton();
		BufferedImage im;
		ImageIcon iconZoomIn = null;
		try {

			// The icon is read from the classpath; when the read throws IOException, the button
			// shows a text label instead.
			im = ImageIO.read(Main.class.getResource("/resources/ZOOM_IN_small.bmp"));
			iconZoomIn = new ImageIcon(im);
			btnZoomIn.setBackground(Color.WHITE);
			btnZoomIn.setIcon(iconZoomIn);
			btnZoomIn.setDisabledIcon(iconZoomIn);
			btnZoomIn.setPressedIcon(iconZoomIn);
			btnZoomIn.setSelectedIcon(iconZoomIn);
			btnZoomIn.setDisabledSelectedIcon(iconZoomIn);

		} catch (IOException e) {

			btnZoomIn.setText("+");
		}

		btnZoomIn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// When Main holds no drawer, the click does nothing.
				DiagramDrawer drawer = Main.getTraceDiagramDrawer();
				if (drawer != null) {
					drawer.zoomIn();
				}
			}
		});
		toolBar.add(lblZoomPanelCaption);
		toolBar.add(btnZoomIn);

		JButton btnZoomOut = new JButton();
		ImageIcon iconZoomOut = null;
		try {

			im = ImageIO.read(Main.class.getResource("/resources/ZOOM_OUT_small.bmp"));
			iconZoomOut = new ImageIcon(im);
			btnZoomOut.setIcon(iconZoomOut);
			btnZoomOut.setDisabledIcon(iconZoomOut);
			btnZoomOut.setPressedIcon(iconZoomOut);
			btnZoomOut.setSelectedIcon(iconZoomOut);
			btnZoomOut.setDisabledSelectedIcon(iconZoomOut);

		} catch (IOException e) {

			btnZoomOut.setText("-");
		}

		btnZoomOut.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DiagramDrawer drawer = Main.getTraceDiagramDrawer();
				if (drawer != null) {
					drawer.zoomOut();
				}
			}
		});
		toolBar.add(btnZoomOut);
		
						JButton btnRestore = new JButton("Scale to fit");
						btnRestore.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								DiagramDrawer drawer = Main.getTraceDiagramDrawer();
								if (drawer != null) {
									// Resets to zoom 1.0, the lower clamp, where the canvas width
									// equals its parent's.
									drawer.zoom(1.0);
								}								
								
							}
						});
	
		// Hidden until a completed draw finds a selected element.
		pnlZoomSelected.setVisible(false);
		toolBar.add(btnRestore);

	}

	@Override
	public void onDiagramDrawCompleted(DiagramDrawer pDiagramDrawer) {

		// E.g. zoom 1.5 shows "Zoom: 150% ".
		lblZoomPanelCaption.setText("Zoom: " + pDiagramDrawer.getZoomPercentage() + "% ");

		AbstractWilyXMLElement element = Main.getMainFrameInstance().getLastSelectedTraceViewElement();
		lblSelected.setText("");
		if (element != null) {

			// Count and cumulated duration, as the reader reports them, for elements with the same
			// metric path on the selected element's level.
			Integer elementCountOnItslevel = Main.gMainFrame.wilyReader.getElementCountOnItsLevel(element);
			String elementsCumulatedDurationOnLevel = Main.getMainFrameInstance().wilyReader
					.getElementsCumulatedDurationOnLevel(element);

			String selectedElementText = "Selected element: " + element.traceTreeNode.getStringValue(false);
			// Each section starts on a new line, separated with \n\r.
			selectedElementText += "\n\rElements with same metric path on this level --> Count=" + elementCountOnItslevel.toString() + "; Cumulative Duration="
					+ elementsCumulatedDurationOnLevel;

			WilyReader wilyRead = Main.getMainFrameInstance().wilyReader;
			if (wilyRead != null) {

				// An exception line is appended only when the reader holds an exception for this
				// element.
				TraceException traceException = Main.getMainFrameInstance().wilyReader.getExceptionForElement(element);
				if (traceException != null) {

					selectedElementText += "\n\rException on selected element: " + traceException.getExceptionMessageText();

				}

			}

			lblSelected.setText(selectedElementText);

		}

		// The panel is shown exactly when something is selected.
		pnlZoomSelected.setVisible(element != null);
		
	}

	/**
	 * Lets callers hide or show the selection panel between draws; the next completed draw sets it
	 * again to match the selection.
	 */
	public void setSelectedElementVisible(boolean value) {
		
		pnlZoomSelected.setVisible(value);
		
	}

}
