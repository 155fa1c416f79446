/*
 * Reads the current legacy mode, traces per part and part folder from XMLHeaderManager into a
 * check box, a spinner and a text field when the dialog is built, and writes all three back only
 * from OK. They are stored as strings under USE_LEGACY_MODE, MAX_NUMBER_OF_TRACES_IN_FILEPARTS and
 * TEMP_FILE_PARTS_FOLDER. The dialog itself reloads nothing. A stored count above
 * MAX_TRACES_PER_PART is shown as that maximum, because Math.min caps the spinner's start value.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.config.ConfigManager;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.xml.XMLHeaderManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Options > File splitting: edits the settings XMLHeaderManager reads through ConfigManager. OK
 * writes them to the config file, Cancel writes nothing; Main.loadFile applies them at the next
 * load.
 */
public class FileSplitOptionsWindow extends JDialog {

	private static final long serialVersionUID = 1L;

	private JCheckBox checkBoxLegacyMode = new JCheckBox("Use legacy mode (no file splitting)");
	private JSpinner spinnerTracesPerPart = null;
	private JTextField textTempFolder = new JTextField();

	public FileSplitOptionsWindow() {
		setTitle("File splitting");
		setSize(500, 170);
		// Called after setSize, since centring on the main window uses the dialog's current size.
		setLocationRelativeTo(Main.gMainFrame);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);

		JPanel settingsPanel = new JPanel(new GridLayout(0, 2, 5, 5));
		contentPanel.add(settingsPanel, BorderLayout.CENTER);

		// The check box goes in the NORTH slot above the two-column grid, not into the grid of
		// label and field rows.
		checkBoxLegacyMode.setSelected(XMLHeaderManager.getUseLegacyModeSetting());
		contentPanel.add(checkBoxLegacyMode, BorderLayout.NORTH);

		// getMaxFilePartSetting accepts 1 to MAX_TRACES_PER_PART traces per part
		spinnerTracesPerPart = new JSpinner(new SpinnerNumberModel(Math.min(XMLHeaderManager.getMaxFilePartSetting(), XMLHeaderManager.MAX_TRACES_PER_PART), 1, XMLHeaderManager.MAX_TRACES_PER_PART, 1));
		settingsPanel.add(new JLabel("Traces per part:"));
		settingsPanel.add(spinnerTracesPerPart);

		textTempFolder.setText(XMLHeaderManager.getTempFileFolderSetting());
		settingsPanel.add(new JLabel("Folder for part files:"));
		settingsPanel.add(textTempFolder);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The check box is stored as the literal "TRUE" or "FALSE". The spinner value is
				// stored through toString, so 2 becomes "2". The folder text is stored exactly as
				// typed, even when empty.
				ConfigManager.writeConfigParamValue("USE_LEGACY_MODE", checkBoxLegacyMode.isSelected() ? "TRUE" : "FALSE");
				ConfigManager.writeConfigParamValue("MAX_NUMBER_OF_TRACES_IN_FILEPARTS", spinnerTracesPerPart.getValue().toString());
				ConfigManager.writeConfigParamValue("TEMP_FILE_PARTS_FOLDER", textTempFolder.getText());
				setVisible(false);
				dispose();
			}
		});
		buttonPanel.add(okButton);
		// Enter in any field triggers OK and so saves all three values.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
	}
}
