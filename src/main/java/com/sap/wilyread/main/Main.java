package com.sap.wilyread.main;

import com.sap.wilyread.config.ConfigManager;
import com.sap.wilyread.constants.Constants;
import com.sap.wilyread.data.SplashOpenedCallback;
import com.sap.wilyread.ui.DiagramDrawer;
import com.sap.wilyread.ui.GMainFrame;
import com.sap.wilyread.xml.XMLHeaderManager;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.net.URI;

import javax.swing.SwingUtilities;

/**
 * The main class, which holds the static main method for starting this 
 * application as well as static help methods, which are used from   
 * different classes/places. 
 */
public class Main 
{
	// set this to true, if debug output is desired
	public static boolean DEBUG = false;
	// the instance of the xml header manager
	public static XMLHeaderManager xmlHeaderManager = null;
	// the instance of the memory manager
	public static MemoryManager memoryManager = null;
	// the instance of the splash screen manager
	public static StatusScreenManager splashScreenManager = new StatusScreenManager();
	// the instance of the settings screen manager
	public static SettingsScreenManager settingsScreenManager = new SettingsScreenManager();
	// the file type {XML,PLAINTEXT}
	public static WilyReader.SourceFileType fileType = null;
	// the default part size of the xml-parts, when the 
	// xml-split algorithm is used
	public static int xmlPartSize = 5;
	/**
	 * Path that is actually read. loadFile sets it, the split callback may replace it with the
	 * first part's path, and loadSelectedFileAfterSplit copies it into the reader.
	 */
	private static String fileToLoad = null;
	// indicates if the xml split mode should be used for reading
	public static boolean xmlSplitModeEnabled = true;
	// warning/critical duration timers
	public static long warningDurationMillis = 100L;
	/**
	 * Duration thresholds in milliseconds.
	 */
	public static long criticalDurationMillis = 1000L;
	// use this to get a reference of the GUI
	public static GMainFrame gMainFrame = null;
	// the home folder of the user
	public static final String userHomeFolder = System.getProperty("user.home");
	// holds the last used file name (for file dialog), is read from config
	public static String lastOpenedFile = null;
	// holds the dir for the XML temp data
	public static String xmlTempFileFolder = userHomeFolder;
	// time units
	public static String timeUnits = Constants.DEFAULT_TIMEUNITS;
	// type of the source file = XML or PLAINTEXT
	public static WilyReader.SourceFileType sourceFileType = WilyReader.SourceFileType.XML;
	
	/**
	 * The config is read before the GUI starts so the file dialog can open in the last used
	 * folder.
	 */
	public static void main(String[] args)
    {
		// Read the last opened file from config file
		lastOpenedFile = ConfigManager.getConfigParamValue("LAST_OPENED_FILE");
    	// start the main GUI
        GMainFrame.start(args);
    }
	
	/**
	 * Throws IllegalArgumentException for a missing path or a directory. Only the text after the
	 * last dot is upper-cased and compared, so "a.tar.gz" compares "GZ". A name without a dot is
	 * PLAINTEXT.
	 */
	private static WilyReader.SourceFileType getSourceFileType(String filePath)
	{
		File file = new File(filePath);
	    if (!file.exists() || (file.isDirectory()) ) 
	    	throw new IllegalArgumentException("Invalid file: "+filePath);
	    String filename = file.getName();
	    // check if there is an extension
	    int extensionLastIndex = filename.lastIndexOf(".");
	    // file has an extension
	    if (extensionLastIndex > -1)
	    {
	    	String extension = filename.substring(extensionLastIndex+1);
	    	// check if the file is an XML file
	    	if (extension.toUpperCase().equals(Constants.EXTENSION_XML))
	    	{
	    		return WilyReader.SourceFileType.XML;
	    	}
	    }
	    return WilyReader.SourceFileType.PLAINTEXT;
	}
	
	/**
	 * Pre-Loads the given file and optionally splits the file in parts.
	 * @param filePath The file to be loaded.
	 * @param forceNoXMLSplit if set to true, the file is always used as is.
	 * @param keepTempFiles if set to true, xml parts will not be deleted
	 *  				after loading one file
	 */
	public static void loadFile(String filePath, 
								boolean forceNoXMLSplit, 
								boolean keepTempFiles)
	{
		// set the memory manager to hard update mode
		if (Main.memoryManager != null)
			Main.memoryManager.setHardUpdateMode(true);
		// delete the temp files, when loading a new XML trace
		if (!keepTempFiles)
			if (Main.xmlHeaderManager != null)
				Main.xmlHeaderManager.deleteTempFiles();
		// clear graphics of the current wilyReader instance
		GMainFrame mainFrame = Main.getMainFrameInstance();
		// Old splash screens are disposed before the frame data is cleared and new screens are
		// opened.
		Main.splashScreenManager.removeAllSplashScreens();
		mainFrame.clearData();	
		// create wily reader instance for loading.
		final WilyReader wilyReader = new WilyReader();
		// select the first tab of both tabbed panes
		mainFrame.tabbedPane.setSelectedIndex(0);
		// Both tabbed panes go back to their first tab for the new trace.
		mainFrame.detailsTabbedPanel.setSelectedIndex(0);
		// load latest settings
		loadXMLSplitSettings();
		// hide file split control panel, if available
		gMainFrame.hideFileSplitControlPanel();
		
		// store the parameters, will be read from XML split thread
		Main.fileToLoad = filePath;
		
		// create new xml header manager instance (needed for xml-split)
		Main.xmlHeaderManager = new XMLHeaderManager();
		// rerun garbage collection, when switching to another trace
		System.gc();
		// determine the source file type
		Main.fileType = getSourceFileType(Main.fileToLoad);
		// split the XML, if we use XML file
		if (
				// check if xml split is enabled on GUI 
				xmlSplitModeEnabled &&
				// check if this is disabled for the selected file
				!forceNoXMLSplit &&
				// make sure it is a XML file
				fileType.equals(WilyReader.SourceFileType.XML)
				)
		{
			// xml split is allowed by this method
			xmlSplitModeEnabled = true;
			
			// Split the given xml file to many small xml files.
			Main.splashScreenManager.showNewSplashScreen(
					wilyReader, 
					"Splitting XML...",
			// callback for splitting
			new SplashOpenedCallback() {
				// Runs once the "Splitting XML..." dialog is visible, so the split happens while
				// the screen is already shown.
				@Override
				public void splashOpened(WilyReader wilyReader) {
					// A false result switches fileToLoad to the file of part 0. Otherwise the
					// original path is kept and only its part info is determined.
					if (!Main.xmlHeaderManager.loadXML(new File(filePath)))
					{
						// use the first part as the file to load
						Main.xmlHeaderManager.setXMLPartIndex(0);
						Main.fileToLoad = Main.xmlHeaderManager.getFilePathForCurrentXMLPart();
					}
					else
					{
						// determine the part info of the file
						Main.xmlHeaderManager.determinePartInfo(Main.fileToLoad);
					}
					// now load file
					Main.loadSelectedFileAfterSplit(wilyReader);
				}
			});
		}
		else
		{
			// now load file without splitting
			Main.loadSelectedFileAfterSplit(wilyReader);
		}
	}
	
	/**
	 * Must run only after fileToLoad is final, because the path is copied into the reader here and
	 * a second splash screen is opened for the read.
	 */
	private static void  loadSelectedFileAfterSplit(final WilyReader wilyReader)
	{
		wilyReader.filePath = Main.fileToLoad;
		
		// show loading screen
		Main.splashScreenManager.showNewSplashScreen(
				wilyReader,
				"Loading trace...",
				// callback for reading the xml after the screen is visible
				new SplashOpenedCallback() 
				{
					@Override
					public void splashOpened(WilyReader wilyReader) {
						// Reads the path stored on the reader, so later changes to Main.fileToLoad
						// do not affect this load.
						wilyReader.readWilyXML(wilyReader.filePath,Main.fileType);
					}
				});
	}
	
	/**
	 * Get the main frame instance, which is created at program start.
	 * @return the main frame instance
	 */
	public static GMainFrame getMainFrameInstance()
	{
		// Requires the main frame to exist already: the first entry of Frame.getFrames() is taken
		// and cast to GMainFrame.
		if (Main.gMainFrame == null)
			Main.gMainFrame = (GMainFrame) GMainFrame.getFrames()[0];
		return Main.gMainFrame;
	}
	
	/**
	 * Move the given dialog to the center of the frame
	 * @param dialog
	 */
	public static void moveDialogToCenter(Window dialog)
	{
		// call parents location method first because we need a valid relative position at first
		dialog.setLocationRelativeTo(Main.getMainFrameInstance());

		// Centers on the frame. Example: frame at x=100 and 800 wide, dialog 300 wide, gives x =
		// 100 + (800-300)/2 = 350.
		dialog.setLocation(Main.getMainFrameInstance().getLocation().x+(Main.getMainFrameInstance().getWidth()-dialog.getWidth())/2,
				Main.getMainFrameInstance().getLocation().y+(Main.getMainFrameInstance().getHeight()-dialog.getHeight())/2);
	}
	
	/**
	 * Wily read has finished the reading of the file and given us his instance
	 * @param wilyRead
	 */
	public static void xmlParseFinished(final WilyReader wilyRead)
	{
		// remove all splash screens
		Main.splashScreenManager.removeAllSplashScreens();
		// invokeLater puts the frame update on the Swing event thread, whatever thread called
		// this.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// set the wilyReader to MainFrame
				Main.getMainFrameInstance().setWilyReader(wilyRead);
			}
		});
	}
	
	/**
	 * Returns the trace diagram drawer
	 * @return trace diagram drawer
	 */
	public static DiagramDrawer getTraceDiagramDrawer()
	{
		return Main.getMainFrameInstance().diagramDrawer;
	}
	
	/**
	 * Opens the given URL in the default web browser
	 */
	public static void openWebpage(URI uri)
	{
	    // If desktop browsing is not supported, the call does nothing and shows no message.
	    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
	    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) 
	    {
	        try 
	        {
	            desktop.browse(uri);
	        }
	        catch (Exception e) 
	        {
	        	Main.gMainFrame.showErrorDialog(null, e);
	        }
	    }
	}
	
	/**
	 * Loads the xml split settings from xml split functionality (static variables)
	 */
	public static void loadXMLSplitSettings()
	{
		// this is enabled if not legacy mode is enabled
		xmlSplitModeEnabled = !XMLHeaderManager.getUseLegacyModeSetting();
		// max elements per part
		xmlPartSize = XMLHeaderManager.getMaxFilePartSetting();
		// temp folder for xml part
		xmlTempFileFolder = XMLHeaderManager.getTempFileFolderSetting();
	}
	
	/**
	 * Starts the memory monitoring by instantiating the memory manager, which takes care of it.
	 * @param memoryDisplay The instance of the GUI to show use the info on.
	 */
	public static void startMemoryMonitoring(MemoryManager.MemoryDisplay memoryDisplay)
	{
		// memoryManager stays null until this runs, so loadFile skips its hard-update call before
		// then.
		memoryManager = MemoryManager.getInstance();
		memoryManager.start(memoryDisplay);
	}
}
