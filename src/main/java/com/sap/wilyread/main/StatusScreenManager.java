package com.sap.wilyread.main;

import com.sap.wilyread.data.SplashOpenedCallback;
import com.sap.wilyread.ui.StatusDialog;

import java.util.LinkedList;
import java.util.List;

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
	private void show(StatusDialog screen, SplashOpenedCallback callback)
	{
		// then create the runnable
		StatusRunnable runnable = new StatusRunnable(callback);
		runnable.screen = screen;
		
		// and display the screen with a thread
		Thread t = new Thread(runnable);
		// Each screen is shown on its own thread, so a modal setVisible blocks that thread instead
		// of the caller.
		t.start();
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
