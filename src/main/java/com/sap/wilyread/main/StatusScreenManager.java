package com.sap.wilyread.main;

import com.sap.wilyread.data.SplashOpenedCallback;
import com.sap.wilyread.ui.StatusDialog;

import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This class will take care of displaying loading screens
 * while processing file data.
 *  
 */
public class StatusScreenManager 
{
	/**
	 * Holds every screen created since the last removeAllSplashScreens call.
	 */
	private List<StatusDialog> splashScreens = new LinkedList<StatusDialog>();
	
	/**
	 * Displays the prepared loading screen and executes the given callback 
	 * when the loading screen is shown.
	 * @param screen The prepared loading screen
	 * @param callback The callback to execute when the loading screen is shown
	 */
	private void show(final StatusDialog screen, SplashOpenedCallback callback)
	{
		// then create the runnable
		final StatusRunnable runnable = new StatusRunnable(callback);
		runnable.screen = screen;
		
		// and display the screen later on the event dispatch thread, so a modal setVisible does
		// not block the caller. A screen removed before its turn is not shown.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (splashScreens.contains(screen))
					runnable.run();
			}
		});
	}
	
	/**
	 * Shows a splash screen while doing data processing.
	 * @param message The message to display.
	 * @param callback Gets called when the splash screen was displayed.
	 * @return The new created splash screen object.
	 */
	public StatusDialog showNewSplashScreen(WilyReader wilyReader,
											String message, 
			   								SplashOpenedCallback callback)
	{
		// first create a new loading screen object, which can be shown
		// by the show() method.
		StatusDialog screen = new StatusDialog();
		screen.labelText = message;
		screen.wilyReader = wilyReader;
		// The screen is registered before it is shown, so removeAllSplashScreens can dispose it
		// even while it is still opening.
		splashScreens.add(screen);
		show(screen, callback);
		return screen;
	}
	
	/**
	 * Disposes all splash screens created so far.
	 */
	public void removeAllSplashScreens()
	{
		for (StatusDialog splashScreen : this.splashScreens )
		{
			// Every screen is disposed first; then the list is replaced, so disposed dialogs are
			// no longer referenced.
			splashScreen.dispose();
		}
		// remove old objects from memory
		this.splashScreens = new LinkedList<StatusDialog>();
	}
}
