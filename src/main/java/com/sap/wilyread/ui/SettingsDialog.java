/*
 * Builds a modal dialog that edits the WilyReader filter: an optional contains-text entry and an
 * optional duration entry with a comparator and one of five duration kinds. The caller constructs
 * the dialog, calls initControlsForSettings to copy the current wilyReader.filter entries into the
 * controls, then shows it. On OK, confirm rebuilds wilyReader.filter from the controls, notifies
 * filterDialogClosedCallback if one is set, and disposes the dialog; Cancel disposes it without
 * touching the filter. Check box listeners keep the inputs' enabled state in step, and radio
 * button listeners keep the five duration kinds mutually exclusive without a ButtonGroup.
 */
package com.sap.wilyread.ui;

import com.sap.wilyread.data.DurationFilterEntry;
import com.sap.wilyread.data.DurationFilterEntry.DURATION_TYPE;
import com.sap.wilyread.data.FilterDialogClosedCallback;
import com.sap.wilyread.data.TraceTreeFilterEntry;
import com.sap.wilyread.data.TraceTreeFilterEntry.FILTER_COMPARATOR_TYPE;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

public class SettingsDialog extends JDialog {

	//The different screen dialog titles for different screens.
	public static final String TITLE_FILTER_SETTINGS = "Filter Settings";

	/**
	 * Chooses which screen initControlsForSettings sets up; FILTER_SETTINGS is its only value and
	 * sets the title to TITLE_FILTER_SETTINGS.
	 */
	public static enum SETTINGS_TYPE {
		FILTER_SETTINGS
	}

	/**
	 * Both are set by the constructor; initControlsForSettings refuses to run while either is
	 * null.
	 */
	private SETTINGS_TYPE settings_type = null;
	private WilyReader wilyReader = null;
	/**
	 * Public so the caller can set it before showing the dialog; confirm calls it after the filter
	 * is rebuilt, and Cancel never calls it.
	 */
	public FilterDialogClosedCallback filterDialogClosedCallback = null;

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField textFilterEdit;
	
	/**
	 * Filled by initControlsForSettings with Main.timeUnits padded by a space on each side.
	 */
	private JLabel labelTimeUnits = null;
	
	/**
	 * Holds the five duration radio buttons; getDuratioRadioButtons reads them back from here, so
	 * any other JRadioButton added to this panel would join the exclusive selection.
	 */
	private JPanel panelDurationRadioButtons = null;
	private JCheckBox checkBoxTextFilter = null;
	private JPanel panelDurationControls = null;
	private JCheckBox checkBoxDuration = null;
	private JRadioButton radioButtonBackendDuration = null;
	private JRadioButton radioDurationWebservice = null;
	private JRadioButton radioButtonTotalDuration = null;
	private JRadioButton radioButtonServletDuration = null;
	/**
	 * Indexes 0, 1 and 2 hold "<=", "=" and ">="; confirm and restoreFilterControls map those
	 * indexes to comparator types and must stay in step with this order.
	 */
	private JComboBox comboBoxDurationComparator = null;
	private JRadioButton radioButtonEJBDuration = null;
	/**
	 * Uses the default JSpinner model; confirm reads its value through toString and Long.valueOf.
	 */
	private JSpinner durationValueEdit = null;

	//Confirm the dialog. Store data into the WilyReader app and close the dialog.
	private void confirm(ActionEvent e) {
		// Starts from an empty filter, so an unchecked section removes any earlier entry of that
		// kind rather than keeping it.
		wilyReader.filter.reset();
		
		//Save the filter text..
		if (checkBoxTextFilter.isSelected()) {
			// Example: checked with the text "login" gives a CONTAINS entry for "login"; an empty
			// text field still produces an entry.
			TraceTreeFilterEntry textFilterEntry = new TraceTreeFilterEntry(this.textFilterEdit.getText(), TraceTreeFilterEntry.FILTER_COMPARATOR_TYPE.CONTAINS, null, false);
			this.wilyReader.filter.addFilterEntry(textFilterEntry);
			// Kept both in the entry list and in filterText, because restoreFilterControls reads
			// the field to refill the dialog next time.
			this.wilyReader.filter.filterText = textFilterEntry;
		}
		
		//Save the filter duration settings..
		boolean validDuration = true;
		long durationValue = 0;
		// Parsed even when the duration box is unchecked; text that is not a whole number leaves
		// validDuration false, and then no duration entry is added and no error is shown.
		try {
			durationValue = Long.valueOf(this.durationValueEdit.getValue().toString());
		} catch (NumberFormatException ex) {
			validDuration = false;
		}
		if (checkBoxDuration.isSelected() && validDuration) {
			FILTER_COMPARATOR_TYPE comparatorTYPE = null;
			// Inverse of the mapping in restoreFilterControls. Example: the default index 2 (">=")
			// with a spinner value of 250 yields a GREATER_OR_EQUALS entry for 250.
			switch (this.comboBoxDurationComparator.getSelectedIndex()) {
				case 0: comparatorTYPE = FILTER_COMPARATOR_TYPE.LESS_OR_EQUALS; break;
				case 1: comparatorTYPE = FILTER_COMPARATOR_TYPE.EQUALS; break;
				case 2: comparatorTYPE = FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS; break;
				default: comparatorTYPE = FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS; break;
			}
			DurationFilterEntry durationFilterEntry = new DurationFilterEntry(durationValue, comparatorTYPE, false, "Duration", false);
			// Only four kinds are set here; with Total duration selected, durationType keeps
			// whatever the DurationFilterEntry constructor gave it, and restoreFilterControls maps
			// a kind matching none of the four back to Total duration.
			if (this.radioButtonBackendDuration.isSelected()) {
				durationFilterEntry.durationType = DURATION_TYPE.BACKEND;
			} else if (this.radioDurationWebservice.isSelected()) {
				durationFilterEntry.durationType = DURATION_TYPE.WEBSERVICE;
			} else if (this.radioButtonServletDuration.isSelected()) {
				durationFilterEntry.durationType = DURATION_TYPE.SERVLET;
			} else if (this.radioButtonEJBDuration.isSelected()) {
				durationFilterEntry.durationType = DURATION_TYPE.EJB;
			}
			this.wilyReader.filter.addFilterEntry(durationFilterEntry);
			this.wilyReader.filter.filterDuration = durationFilterEntry;
		}
		
		
		// Called after the filter is complete so the listener sees the new entries; at this point
		// the dialog is still visible.
		if (this.filterDialogClosedCallback != null) {
			this.filterDialogClosedCallback.filterDialogClosed();
		}
		// Hiding returns control to the caller that is blocked in the modal setVisible(true);
		// dispose then releases the window's resources.
		this.setVisible(false);
		this.dispose();
	}
	
	//Get the list of Radio buttons..
	private List<JRadioButton> getDuratioRadioButtons() {
		// Returns the JRadioButton children in the order they were added and skips other
		// components; the list is empty while the panel is still null.
		List<JRadioButton> returnValue = new LinkedList<JRadioButton>();
		
		if (this.panelDurationRadioButtons != null) {
			Component[] components = this.panelDurationRadioButtons.getComponents();
			for (int i=0; i<components.length; i++) {
				if (components[i] instanceof JRadioButton) {
					returnValue.add((JRadioButton)components[i]);
				}
			}
			return returnValue;
		} else {
			return returnValue;
		}
	}

	//Enable or disable the controls according to the current check box settings..
	private void updateControlsEnabled() {
		// Called from both check box listeners and after restoring, so each input follows its own
		// check box; the check boxes themselves stay enabled.
		this.textFilterEdit.setEnabled(checkBoxTextFilter.isSelected());
		for (JRadioButton durationRadioButton : this.getDuratioRadioButtons()) {
			durationRadioButton.setEnabled(checkBoxDuration.isSelected());
		}
		this.durationValueEdit.setEnabled(checkBoxDuration.isSelected());
	}
	
	//Update the duration radio button selection.
	//Ensure that there is only one radio button selected..
	private void updateDurationRadioButtonSelection(JRadioButton currentSelected) {
		// Needed because the buttons share no ButtonGroup: clicking a button that is already
		// selected toggles it off, and this loop selects it again, so one button stays selected.
		for (JRadioButton durationRadioButton : this.getDuratioRadioButtons()) {
			durationRadioButton.setSelected(durationRadioButton == currentSelected);
		}
	}

	/**
	 * Create the dialog.
	 */
	public SettingsDialog(SETTINGS_TYPE settings_type, WilyReader wilyReader) {
		//Set the settings dialog modal.
		this.setMinimumSize(new Dimension(400, 300));
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel hides the dialog;
		// always-on-top keeps it above other windows.
		this.setAlwaysOnTop(true);
		this.setModal(true);
		
		//Store the Wily Reader app..
		this.wilyReader = wilyReader;

		//Store the settings.
		this.settings_type = settings_type;

		//Initialize dialog.			
		setBounds(100, 100, 450, 300);
		// The center holds a bevelled panel with a scroll pane around a tab pane; the OK and
		// Cancel buttons are added to the south later.
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBorder(null);
		scrollPane.setViewportView(tabbedPane);

		//Display filter definitions..
		JPanel filterSettingsPanel = new JPanel();
		// The tab holds the text row at the top and the duration block below it, each with its own
		// check box.
		tabbedPane.addTab(TITLE_FILTER_SETTINGS, null, filterSettingsPanel, null);
		filterSettingsPanel.setLayout(new BorderLayout(0, 0));

		JPanel textFilterPanel = new JPanel();
		filterSettingsPanel.add(textFilterPanel, BorderLayout.NORTH);
		textFilterPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel textFilterLabelPanel = new JPanel();
		FlowLayout textFilterLabelLayout = (FlowLayout) textFilterLabelPanel.getLayout();
		textFilterLabelLayout.setAlignment(FlowLayout.LEFT);
		textFilterLabelPanel.setBackground(UIManager.getColor("Button.background"));
		textFilterPanel.add(textFilterLabelPanel, BorderLayout.WEST);
		
		// Has an empty label because the JLabel beside it carries the text; it starts unchecked
		// until restoreFilterControls finds a text filter.
		checkBoxTextFilter = new JCheckBox("");
		checkBoxTextFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateControlsEnabled();
			}
		});
		textFilterLabelPanel.add(checkBoxTextFilter);
		
		JLabel lblContainsText = new JLabel("Contains text:");
		textFilterLabelPanel.add(lblContainsText);
		
		textFilterEdit = new JTextField();
		textFilterPanel.add(textFilterEdit, BorderLayout.CENTER);
		textFilterEdit.setColumns(10);

		JPanel durationFilterPanel = new JPanel();
		durationFilterPanel.setBorder(null);
		filterSettingsPanel.add(durationFilterPanel, BorderLayout.CENTER);
		durationFilterPanel.setLayout(new BorderLayout(0, 0));

		JPanel durationPanel = new JPanel();
		FlowLayout durationPanelLayout = (FlowLayout) durationPanel.getLayout();
		durationPanelLayout.setAlignment(FlowLayout.LEFT);
		durationFilterPanel.add(durationPanel, BorderLayout.NORTH);
		
		checkBoxDuration = new JCheckBox("");
		checkBoxDuration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateControlsEnabled();
			}
		});
		durationPanel.add(checkBoxDuration);
		
		JLabel lblDuration = new JLabel("Duration");
		lblDuration.setHorizontalAlignment(SwingConstants.LEFT);
		durationPanel.add(lblDuration);

		panelDurationControls = new JPanel();
		panelDurationControls.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		panelDurationControls.setBackground(UIManager.getColor("Button.background"));
		durationFilterPanel.add(panelDurationControls, BorderLayout.CENTER);
		panelDurationControls.setLayout(new BorderLayout(0, 0));

		panelDurationRadioButtons = new JPanel();
		panelDurationRadioButtons.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		panelDurationControls.add(panelDurationRadioButtons, BorderLayout.WEST);
		// Box layout stacks the radio buttons vertically, in the same order that
		// getDuratioRadioButtons returns them.
		panelDurationRadioButtons.setLayout(new BoxLayout(panelDurationRadioButtons, BoxLayout.Y_AXIS));
		
		//The radio buttons for the duration..
		radioButtonTotalDuration = new JRadioButton("Total duration");
		radioButtonTotalDuration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateDurationRadioButtonSelection((JRadioButton)e.getSource());
			}
		});
		// Total duration is the default kind; restoreFilterControls also resets to it before
		// applying a saved duration filter.
		radioButtonTotalDuration.setSelected(true);
		panelDurationRadioButtons.add(radioButtonTotalDuration);
		
		radioButtonBackendDuration = new JRadioButton("Backend duration");
		radioButtonBackendDuration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateDurationRadioButtonSelection((JRadioButton)e.getSource());
			}
		});
		panelDurationRadioButtons.add(radioButtonBackendDuration);
		
		radioDurationWebservice = new JRadioButton("Webservice duration");
		radioDurationWebservice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateDurationRadioButtonSelection((JRadioButton)e.getSource());
			}
		});
		panelDurationRadioButtons.add(radioDurationWebservice);
		
		radioButtonServletDuration = new JRadioButton("Servlet duration");
		radioButtonServletDuration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateDurationRadioButtonSelection((JRadioButton)e.getSource());
			}
		});
		panelDurationRadioButtons.add(radioButtonServletDuration);
		
		radioButtonEJBDuration = new JRadioButton("EJB duration");
		radioButtonEJBDuration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateDurationRadioButtonSelection((JRadioButton)e.getSource());
			}
		});
		panelDurationRadioButtons.add(radioButtonEJBDuration);
		
		JPanel durationValueOuterPanel = new JPanel();
		panelDurationControls.add(durationValueOuterPanel, BorderLayout.CENTER);
		durationValueOuterPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel durationValuePanel = new JPanel();
		durationValueOuterPanel.add(durationValuePanel, BorderLayout.NORTH);
		durationValuePanel.setLayout(new BorderLayout(0, 0));
		
		comboBoxDurationComparator = new JComboBox();
		comboBoxDurationComparator.setModel(new DefaultComboBoxModel(new String[] {"<=", "=", ">="}));
		// Defaults to ">=", which matches the default case of the switch in confirm.
		comboBoxDurationComparator.setSelectedIndex(2);
		durationValuePanel.add(comboBoxDurationComparator, BorderLayout.WEST);
		
		durationValueEdit = new JSpinner();
		durationValuePanel.add(durationValueEdit, BorderLayout.CENTER);
		
		labelTimeUnits = new JLabel();
		durationValuePanel.add(labelTimeUnits, BorderLayout.EAST);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm(e);
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter in the dialog triggers OK and therefore confirm.
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Leaves wilyReader.filter untouched and does not call the callback.
				setVisible(false);
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
	}


	//Re-store the filter settings from the current filter to this dialog.
	private void restoreFilterControls() {
		// Sets controls only for entries that exist; without a text filter, the box and field keep
		// their constructor state.
		if (this.wilyReader.filter.filterText != null) {
			this.checkBoxTextFilter.setSelected(true);
			this.textFilterEdit.setText(this.wilyReader.filter.filterText.getFilterValue().toString());
		}
		
		//Invalidate all radio buttons first..
		for (JRadioButton radioButtonDuration : this.getDuratioRadioButtons()) {
			// Clears all five first so that only the button chosen below remains selected.
			radioButtonDuration.setSelected(false);
		}
		this.radioButtonTotalDuration.setSelected(true);
		
		if (this.wilyReader.filter.filterDuration != null) {
			this.checkBoxDuration.setSelected(true);
			// Total is cleared and the matching kind selected; the else branch puts Total back for
			// any other kind.
			this.radioButtonTotalDuration.setSelected(false);
			
			if (this.wilyReader.filter.filterDuration.durationType.equals(DURATION_TYPE.BACKEND)) {
				this.radioButtonBackendDuration.setSelected(true);
			} else if (this.wilyReader.filter.filterDuration.durationType.equals(DURATION_TYPE.WEBSERVICE)) {
				this.radioDurationWebservice.setSelected(true);
			} else if (this.wilyReader.filter.filterDuration.durationType.equals(DURATION_TYPE.SERVLET)) {
				this.radioButtonServletDuration.setSelected(true);
			} else if (this.wilyReader.filter.filterDuration.durationType.equals(DURATION_TYPE.EJB)) {
				this.radioButtonEJBDuration.setSelected(true);
			} else {
				this.radioButtonTotalDuration.setSelected(true);
			}
			
			// Round-trips the stored value through its text, as confirm does; for example, a
			// stored 250 sets the spinner to 250.
			long durationValue = Long.valueOf(this.wilyReader.filter.filterDuration.getFilterValue().toString());
			this.durationValueEdit.setValue(durationValue);
			
			// Inverse of the switch in confirm; a comparator other than these three leaves the
			// combo box at its previous index.
			if (this.wilyReader.filter.filterDuration.getFilter_comparator_type().equals(FILTER_COMPARATOR_TYPE.LESS_OR_EQUALS)) {
				this.comboBoxDurationComparator.setSelectedIndex(0);
			} else if (this.wilyReader.filter.filterDuration.getFilter_comparator_type().equals(FILTER_COMPARATOR_TYPE.EQUALS)) {
				this.comboBoxDurationComparator.setSelectedIndex(1);
			} else if (this.wilyReader.filter.filterDuration.getFilter_comparator_type().equals(FILTER_COMPARATOR_TYPE.GREATER_OR_EQUALS)) {
				this.comboBoxDurationComparator.setSelectedIndex(2);
			}
		}
	}
	
	/**
	 * Initialize controls for settings screen.
	 */
	public void initControlsForSettings() {
		//Check for valid parameters..
		if (this.wilyReader == null || settings_type == null) {
			// Thrown when either constructor argument was null, before any control is touched.
			throw new IllegalStateException("Cannot load settings screen. Missing parameters for screen initialization.");
		}
		
		//The time units are always displayed.
		this.labelTimeUnits.setText(" " + Main.timeUnits + " ");

		//Set the title for the screen..
		if (this.settings_type.equals(SETTINGS_TYPE.FILTER_SETTINGS)) {
			this.setTitle(TITLE_FILTER_SETTINGS);
		}
		
		//If there are any filters set already, then show them.
		// Restore must come first so that the enabled state matches the restored check boxes.
		restoreFilterControls();
		updateControlsEnabled();
	}
}
