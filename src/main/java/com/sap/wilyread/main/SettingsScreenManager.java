package com.sap.wilyread.main;

import com.sap.wilyread.data.FilterDialogClosedCallback;
import com.sap.wilyread.ui.SettingsDialog;

/**
 * This class will take care of displaying a settins screen modal.
 *  
 */
public class SettingsScreenManager 
{
	/**
	 * Shows a 'show filter' screen. Can be used to set root filters, 
	 * which are then applied to the trace.
	 * @param callback The class, which does listen to events.
	 * @return the created filter dialog instance
	 */
	public SettingsDialog showFilterDialog(WilyReader wilyReader, FilterDialogClosedCallback callback)
	{
		// Without a reader no dialog is created and null is returned.
		if (wilyReader == null)
			return null;
		SettingsDialog filterDialog = new SettingsDialog(
									SettingsDialog.SETTINGS_TYPE.FILTER_SETTINGS,wilyReader);
		// move dialog to center
		Main.moveDialogToCenter(filterDialog); 	
		// The callback is set before the controls are initialized and before the dialog is shown,
		// so it is in place when the dialog closes.
		filterDialog.filterDialogClosedCallback = callback;
		// filter dialog has checkbox and listbox components
		// that must be initialized
		filterDialog.initControlsForSettings();
		filterDialog.setVisible(true);
		filterDialog.setAlwaysOnTop(true);
		filterDialog.setModal(true);
		return filterDialog;
	}
}
