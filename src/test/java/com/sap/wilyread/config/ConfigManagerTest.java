/*
 * Checks that ConfigManager reads, adds and overwrites parameters in the configuration set up by
 * Gui.config, and that getAllConfigLines then lists the lines in their stored order.
 */
package com.sap.wilyread.config;

import static com.sap.wilyread.Gui.config;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ConfigManagerTest {

	@Test
	void aParameterIsWrittenReadAndReplaced() throws Exception {
		config("LAST_OPENED_FILE=/traces/a.xml", "USE_LEGACY_MODE=FALSE");
		assertNull(ConfigManager.getConfigParamValue("TEMP_FILE_PARTS_FOLDER"));
		ConfigManager.writeConfigParamValue("TEMP_FILE_PARTS_FOLDER", "/tmp/parts");
		ConfigManager.writeConfigParamValue("LAST_OPENED_FILE", "/traces/b.xml");
		assertEquals("/traces/b.xml", ConfigManager.getConfigParamValue("LAST_OPENED_FILE"));
		assertEquals("/tmp/parts", ConfigManager.getConfigParamValue("TEMP_FILE_PARTS_FOLDER"));
		// By this expected order, an overwritten key does not keep its line: LAST_OPENED_FILE
		// moves to the end, after the newly added TEMP_FILE_PARTS_FOLDER.
		assertEquals(Arrays.asList("USE_LEGACY_MODE=FALSE", "TEMP_FILE_PARTS_FOLDER=/tmp/parts", "LAST_OPENED_FILE=/traces/b.xml"),
				ConfigManager.getAllConfigLines());
	}
}
