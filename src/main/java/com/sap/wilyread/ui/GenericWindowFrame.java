/*
 * Builds a message window with a read-only, wrapping text area in a scroll pane, a slot below it
 * for an extra panel, and a right-aligned row of buttons. OK and Cancel share the close helper.
 * The single stored callback runs only after OK has already hidden and disposed the frame. Callers
 * set the text, colour, cancel button and callback through setters after construction.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.main.Main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Message window for information, errors and update results. It is not modal and disposes on
 * close. OK closes it and then calls the default close action callback, Cancel (when cancelable)
 * only closes it, and custom actions add further buttons.
 */
public class GenericWindowFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private JTextArea messageTextArea = new JTextArea();
	/**
	 * Holds the message in CENTER and a custom panel in SOUTH. A second addCustomPanel replaces
	 * the first, since a BorderLayout slot keeps one component.
	 */
	private JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
	private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Kept as a field so setCancelable can show or hide it later; it starts hidden.
	 */
	private JButton cancelButton = new JButton("Cancel");
	private CustomDialogActionCallback defaultCloseActionCallback = null;

	public GenericWindowFrame() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(550, 320);
		setLocationRelativeTo(Main.gMainFrame);

		JPanel contentPanel = new JPanel(new BorderLayout(0, 5));
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);

		messageTextArea.setEditable(false);
		messageTextArea.setLineWrap(true);
		messageTextArea.setWrapStyleWord(true);
		centerPanel.add(new JScrollPane(messageTextArea), BorderLayout.CENTER);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
				if (defaultCloseActionCallback != null) {
					// The callback receives this frame and null in place of an action, while
					// custom buttons pass their own action.
					defaultCloseActionCallback.onCustomActionPerformed(GenericWindowFrame.this, null);
				}
			}
		});
		buttonPanel.add(okButton);
		getRootPane().setDefaultButton(okButton);

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setVisible(false);
		buttonPanel.add(cancelButton);
	}

	private void close() {
		setVisible(false);
		dispose();
	}

	public void setMessageText(String text) {
		messageTextArea.setText(text);
		// Moving the caret to 0 scrolls a long message back to its first line.
		messageTextArea.setCaretPosition(0);
	}

	public void setContentPaneFontColor(Color color) {
		messageTextArea.setForeground(color);
	}

	public void setCancelable(boolean cancelable) {
		cancelButton.setVisible(cancelable);
	}

	public void setDefaultCloseActionCallback(CustomDialogActionCallback callback) {
		defaultCloseActionCallback = callback;
	}

	/**
	 * Adds a button with the action's caption, placed before OK and Cancel.
	 */
	public void addCustomDialogAction(final CustomDialogAction action) {
		JButton actionButton = new JButton(action.getButtonCaption());
		actionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A custom button does not close the frame; any closing is up to its callback.
				action.getCallback().onCustomActionPerformed(GenericWindowFrame.this, action);
			}
		});
		// Index 0 puts each new button at the front. Adding A and then B gives the order B, A, OK,
		// Cancel.
		buttonPanel.add(actionButton, 0);
	}

	/**
	 * Shows the panel below the message.
	 */
	public void addCustomPanel(JPanel panel) {
		centerPanel.add(panel, BorderLayout.SOUTH);
	}
}
