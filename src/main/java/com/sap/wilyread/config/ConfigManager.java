package com.sap.wilyread.config;

import com.sap.wilyread.main.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Contains application specific configuration data
 *
 */
public class ConfigManager {

	/**
	 * @return The java.io.File handle for the configuration file that holds the information
	 */
	public static File getConfigFile() {
		// The file sits directly in Main.userHomeFolder, joined with the platform's file
		// separator.
		final String configFileAbsolutePath = Main.userHomeFolder + System.getProperty("file.separator") + "OWTI_CONFIG.CFG";
		try {
			File returnValue = new File(configFileAbsolutePath);
			if (returnValue.exists() && returnValue.canRead() && returnValue.canWrite() && (!returnValue.isDirectory())) {
				return returnValue;
			}
			else {
				// On first use an empty file is created. Any exception, such as a missing home
				// folder, makes this method return null.
				returnValue.createNewFile();
				return returnValue;
			}
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Gets a config parameter value
	 * @param configParamName Name of the config parameter to be read.
	 * @return null if the config file could not be accessed or the config parameter has not been found any other 
	 * value if the parameter has been found.
	 */
	public static String getConfigParamValue(String configParamName) {
		File configFile = getConfigFile();
		if (configFile != null) {
			try (BufferedReader b = new BufferedReader(new FileReader(configFile))) {
				// Reading stops as soon as ready() reports no buffered data. The first line
				// starting with the name and "=" wins.
				while (b.ready()) {
					String line = b.readLine();
					if (line != null) {
						// The "=" after the name is skipped. With name "port", the line "port=8080"
						// yields "8080" and "port=" yields an empty string.
						if (line.startsWith(configParamName + "=")) {
							return line.substring(configParamName.length() + 1);
						}
					}
				}
				return null;
			}
			catch (Exception e) {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * 
	 * @return A list of the complete configuration data or null if there was an issue reading the data. The list
	 * may be empty if the configuration file is empty.
	 */
	public static List<String> getAllConfigLines() {
		File configFile = getConfigFile();
		List<String> returnValue = new LinkedList<String>();
		if (configFile != null) {
			try (BufferedReader b = new BufferedReader(new FileReader(configFile))) {
				while (b.ready()) {
					returnValue.add(b.readLine());
				}
				return returnValue;
			}
			catch (Exception e) {
				return null;
			}
		}
		else {
			// If the file cannot be obtained, an empty list is returned. Only a read error returns
			// null.
			return returnValue;
		}
	}
	

	
	/**
	 * 
	 * Write/Update configuration parameter
	 * 
	 * @param configParamName name of the configuration parameter e.g. my_parameter
	 * @param configParamValue value of the configuration parameter
	 * 
	 */
	public static void writeConfigParamValue(String configParamName, String configParamValue) {
		File configFile = getConfigFile();
		String newConfigValue = configParamName + "=" + configParamValue;
		List<String> allConfigLines = getAllConfigLines();
		// A file that cannot be read is left as it is, so its other parameters are not lost.
		if (allConfigLines == null) {
			return;
		}
		boolean updated = false;
		int idx = 0;
		for (String configLine: allConfigLines) {
			// Only the first "name=" line is removed. The new entry always goes to the end, so
			// updating "b" in [a=1, b=2, c=3] gives [a=1, c=3, b=new].
			if (configLine.startsWith(configParamName + "=")) {
				updated = true;
				break;
			}
			++idx;
		}
		if (updated) {
			allConfigLines.remove(idx);
		}
		allConfigLines.add(newConfigValue);
		
		idx = 0;
		// Removes list entries that are exactly "\n", up to 1000 of them.
		while (allConfigLines.remove("\n") && (++idx < 1000)) {
			
		}
		
		if (configFile != null) {
			BufferedWriter b = null;
			try {
				// FileWriter truncates the file before writing. Write errors are ignored.
				b = new BufferedWriter(new FileWriter(configFile));
				idx = 0;
				for (String configLine : allConfigLines) {
					b.write(configLine);
					// No line break follows the last entry, so the file does not end with a
					// newline.
					if (idx < (allConfigLines.size() - 1)) {
						b.newLine();
					}
					++idx;
				}
			}
			catch (Exception e) {
				
			}
			finally {
				try {
					if (b != null) {
						b.flush();
						b.close();
					}
				}
				catch (Exception e1) {
					
				}
			}
		}
			
	}
}
