/*
 * Builds a fixed-size dialog from the main window's title, split at the first " - ": the part
 * before it becomes the bold heading and the part after it the wrapped, read-only body. The title
 * is read once in the constructor, so the dialog does not follow later title changes.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.main.Main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Shows the program's name, version and licence line as the main window's title gives them
 * ("name - version and licence").
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog() {
		setTitle("About");
		// sized here, so Main.moveDialogToCenter can centre it before it is shown
		setSize(450, 200);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel contentPanel = new JPanel(new BorderLayout(0, 10));
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(contentPanel);

		String title = Main.getMainFrameInstance().getTitle();
		// Without a separator the whole title is the heading and the body is empty. For example,
		// "Tool - 1.0 licence text" gives "Tool" and "1.0 licence text", because the +3 below
		// skips the three separator characters.
		int separatorIndex = title.indexOf(" - ");
		JLabel nameLabel = new JLabel(separatorIndex < 0 ? title : title.substring(0, separatorIndex));
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		contentPanel.add(nameLabel, BorderLayout.NORTH);

		JTextArea versionText = new JTextArea(separatorIndex < 0 ? "" : title.substring(separatorIndex + 3));
		versionText.setEditable(false);
		versionText.setOpaque(false);
		versionText.setLineWrap(true);
		versionText.setWrapStyleWord(true);
		contentPanel.add(versionText, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// OK hides and disposes the dialog, the same as DISPOSE_ON_CLOSE does for the
				// close box.
				setVisible(false);
				dispose();
			}
		});
		buttonPanel.add(okButton);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
	}
}
