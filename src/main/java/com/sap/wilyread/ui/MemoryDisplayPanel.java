package com.sap.wilyread.ui;

import com.sap.wilyread.main.MemoryManager;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The live memory line of the main window. MemoryManager's thread hands it the numbers every 500
 * ms. While a file loads the event thread is busy, so hard update mode paints the text at once
 * from the calling thread; soft mode leaves setting and painting to the event thread.
 */
public class MemoryDisplayPanel extends JPanel implements MemoryManager.MemoryDisplay {

	private static final long serialVersionUID = 1L;

	private JLabel memoryLabel = new JLabel(" ");
	private volatile boolean hardUpdateMode = false;

	public MemoryDisplayPanel() {
		setLayout(new FlowLayout(FlowLayout.LEADING));
		add(memoryLabel);
	}

	@Override
	public void updateMetrics(final long thisTotalMem, final long thisFree, final long thisMaxMem) {
		final String text = String.format("Memory used: %d MB, total: %d MB, max: %d MB", thisTotalMem - thisFree, thisTotalMem, thisMaxMem);
		if (hardUpdateMode) {
			memoryLabel.setText(text);
			memoryLabel.paintImmediately(0, 0, memoryLabel.getWidth(), memoryLabel.getHeight());
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					memoryLabel.setText(text);
				}
			});
		}
	}

	@Override
	public void setHardUpdateMode(boolean value) {
		hardUpdateMode = value;
	}
}
