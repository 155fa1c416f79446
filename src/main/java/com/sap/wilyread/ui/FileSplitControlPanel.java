/*
 * Navigation bar for a trace split into parts. The first, previous, next, last and jump controls
 * each call Main.xmlHeaderManager, which does the loading. setText refreshes the caption and
 * refills the jump list from the manager's part count, numbering parts from 1 while indices stay
 * 0-based. The panel is hidden when built.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.main.Main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileSplitControlPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label = new JLabel();

	private JComboBox jumpToCombo = null;

	public FileSplitControlPanel() {

		super();
		
		setBorder(BorderFactory.createEtchedBorder());
		
		setLayout(new FlowLayout(FlowLayout.LEADING));

		// The panel uses FlowLayout, which ignores the BorderLayout constraint, so the label is
		// simply the first item in the row.
		add(label, BorderLayout.NORTH);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		add(buttonPanel);

		JButton buttonFirst = new JButton("|< First");
		buttonPanel.add(buttonFirst);
		buttonFirst.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				Main.xmlHeaderManager.loadFirst();
			
			}
		});

		JButton buttonPrev = new JButton("<< Previous");
		buttonPanel.add(buttonPrev);
		buttonPrev.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				Main.xmlHeaderManager.loadPrev();
			
			}
		});

		JButton buttonNext = new JButton("Next >>");
		buttonPanel.add(buttonNext);
		buttonNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				Main.xmlHeaderManager.loadNext();
			
			}
		});
		
		// Hidden at construction; the remaining controls are still added after this.
		setVisible(false);

		JButton buttonLast = new JButton("Last >|");
		buttonPanel.add(buttonLast);
		buttonLast.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				Main.xmlHeaderManager.loadLast();
			
			}
		});
		
		JLabel jumpToLabel = new JLabel(" Jump to part:");
		buttonPanel.add(jumpToLabel);

		jumpToCombo = new JComboBox();
		buttonPanel.add(jumpToCombo);
		jumpToCombo.setEditable(false);

		JButton buttonJump = new JButton(">> Go! <<");
		buttonPanel.add(buttonJump);
		buttonJump.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Combo index i maps to part i, which is shown as i + 1; with an empty list the
				// index is -1.
				Main.xmlHeaderManager.jumpTo(jumpToCombo.getSelectedIndex());
			
			}
		});
	}

	public void setText(String text) {

		label.setText(text);
		
		// Cleared first so that repeated calls do not pile up entries.
		jumpToCombo.removeAllItems();
		// Without a manager, the combo stays empty.
		if (Main.xmlHeaderManager != null) {
			for (int i = 0; i < Main.xmlHeaderManager.getXMLParts().size(); i++) {
				jumpToCombo.addItem(i + 1);
			}
			
			// The manager's part index must be -1 or lie within the list just built, otherwise
			// JComboBox rejects it.
			jumpToCombo.setSelectedIndex(Main.xmlHeaderManager.getXMLPartIndex());

		}
		
	}



}
