package com.sap.wilyread.constants;

import java.awt.Color;

/**
 * Constant values shared by the reader, the tree and the main window.
 */
public class Constants {

	// unit used when a session has no TimeUnits attribute; the thresholds in Main are milliseconds
	public static final String DEFAULT_TIMEUNITS = "ms";

	// compared with the upper-cased file extension
	public static final String EXTENSION_XML = "XML";

	// part files are named <file>_part<index>.xml by XMLHeaderManager.loadXML
	public static final String FILE_PART_SUFFIX = "_part";

	// text colour of the error window
	public static final Color FONT_COLOR_ERROR = Color.RED;

	// shown for an element without Duration
	public static final String MESSAGE_DURATION_MISSING = "<Duration missing>";

	// label of the tree root
	public static final String SESSIONS = "Sessions";
}
