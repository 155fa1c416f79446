package com.sap.wilyread.ui;

import com.sap.wilyread.data.DiagramClickCallback;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Canvas of the Trace View. DiagramDrawer draws the diagram into an image that this panel paints
 * and sizes itself to, so the surrounding scroll pane can scroll a zoomed diagram.
 */
public class TraceViewDiagramPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// set by DiagramDrawer, cleared by DiagramDrawer.clearDiagram
	public DiagramClickCallback diagramClickCallback = null;

	private BufferedImage image = null;

	public TraceViewDiagramPanel() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (diagramClickCallback != null) {
					diagramClickCallback.onMouseClick(e);
				}
			}
		});
	}

	/**
	 * Keeps the image to paint; null clears the canvas.
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
		setPreferredSize(image == null ? null : new Dimension(image.getWidth(), image.getHeight()));
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, null);
		}
	}
}
