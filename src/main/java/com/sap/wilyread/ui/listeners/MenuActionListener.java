/*
 * Opens a trace file picked in a file dialog when the menu command of that name fires, case
 * ignored. The dialog offers XML and plain-text filters with XML preselected and starts on the
 * last opened file if it still exists; openFile records the chosen path in Main and in the
 * LAST_OPENED_FILE config entry before asking Main to load it.
 */
package com.sap.wilyread.ui.listeners;

import com.sap.wilyread.config.ConfigManager;
import com.sap.wilyread.main.Main;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MenuActionListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {
		if ("Open Wily Trace File".equalsIgnoreCase(event.getActionCommand())) {
			JFileChooser fileChooser = new JFileChooser();
			FileNameExtensionFilter xmlFilter = new FileNameExtensionFilter("Wily Introscope Trace Files (*.xml)", "xml");
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.addChoosableFileFilter(xmlFilter);
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Wily Introscope Trace Plain Text Trace Files (*.txt)", "txt"));
			fileChooser.setFileFilter(xmlFilter);
			File selectedFile = null;
			if (Main.lastOpenedFile != null) {
				try {
					selectedFile = new File(Main.lastOpenedFile);
				} catch (RuntimeException e) {
					Main.gMainFrame.showErrorDialog(null, e);
				}
				if (selectedFile != null && selectedFile.exists()) {
					fileChooser.setSelectedFile(selectedFile);
				}
			}

			if (fileChooser.showOpenDialog((Component) event.getSource()) == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				openFile(file);
			}
		}
	}

	public void openFile(File file) {
		// A missing or unreadable file is ignored without any message.
		if (file != null && file.exists() && file.canRead()) {
			Main.lastOpenedFile = file.getAbsolutePath();
			ConfigManager.writeConfigParamValue("LAST_OPENED_FILE", Main.lastOpenedFile);
			Main.loadFile(file.getAbsolutePath(), false, false);
		}
	}
}
