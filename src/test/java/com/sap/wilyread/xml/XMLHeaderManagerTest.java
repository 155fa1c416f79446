/*
 * Runs XMLHeaderManager on trace.xml with part files written to a split folder under
 * Main.userHomeFolder. It checks part names, traces per part, that a part file is recognised and
 * its index bounds kept, and that temp files are deleted. It also checks that CRLF input gives
 * parseable parts, that a file without traces is rejected, and that split settings are read from
 * the config. The tests change static Main fields, so tearDown restores part size 5 and the home
 * folder as temp folder.
 */
package com.sap.wilyread.xml;

import static com.sap.wilyread.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.wilyread.main.Main;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Splitting into part files, finding the parts again, and the split settings.
 */
class XMLHeaderManagerTest {

	private final File folder = new File(Main.userHomeFolder, "split");

	@BeforeEach
	void setUp() throws Exception {
		frame();
		folder.mkdirs();
		Main.xmlTempFileFolder = folder.getPath();
	}

	@AfterEach
	void tearDown() {
		Main.xmlPartSize = 5;
		Main.xmlTempFileFolder = Main.userHomeFolder;
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	void partsHoldFullSizedGroupsOfTracesAndAreFoundAgainFromAnyPart() throws Exception {
		// With two traces per part, the four traces of trace.xml give exactly two parts of two.
		Main.xmlPartSize = 2;
		XMLHeaderManager manager = new XMLHeaderManager();
		// loadXML returns false for a whole trace file and true for a part file, as the calls
		// below show.
		assertFalse(manager.loadXML(resource("trace.xml")));
		assertEquals(2, manager.getXMLParts().size());
		for (int i = 0; i < 2; i++) {
			XMLHeaderManager.XMLPart part = manager.getXMLParts().get(i);
			assertEquals(new File(folder, "trace.xml_part" + i + ".xml").getPath(), part.tempFilePath);
			assertEquals(2, part.entrySubSet.size());
			// Splitting on "<TransactionTrace " yields one more piece than there are opening tags,
			// hence the minus one.
			assertEquals(2, read(part.tempFilePath).split("<TransactionTrace ").length - 1);
		}
		// The last part closes its final trace and the session, so it ends as a complete document.
		assertTrue(read(manager.getXMLParts().get(1).tempFilePath).endsWith("</TransactionTrace>\n</TransactionTracerSession>"));

		// a part file is recognised as such and its siblings are found by name; loading it keeps
		// the parts
		String secondPart = manager.getXMLParts().get(1).tempFilePath;
		assertTrue(manager.loadXML(new File(secondPart)));
		assertTrue(new File(secondPart).exists());
		XMLHeaderManager partManager = new XMLHeaderManager();
		Main.xmlHeaderManager = partManager;
		assertTrue(partManager.loadXML(new File(secondPart)));
		onEdt(() -> partManager.determinePartInfo(secondPart));
		assertEquals(2, partManager.getXMLParts().size());
		// The file name trace.xml_part1.xml yields index 1 of the parts 0 and 1.
		assertEquals(1, partManager.getXMLPartIndex());
		assertEquals(secondPart, partManager.getFilePathForCurrentXMLPart());
		// Only 0 and 1 are valid indexes; 2 and -1 throw.
		assertThrows(IndexOutOfBoundsException.class, () -> partManager.setXMLPartIndex(2));
		assertThrows(IndexOutOfBoundsException.class, () -> partManager.setXMLPartIndex(-1));

		partManager.deleteTempFiles();
		assertFalse(new File(secondPart).exists());

		// lines that end in "\r\n" are cut at the same places
		File crlf = new File(folder, "crlf.xml");
		// Every "\n" becomes "\r\n". Each part must still parse with a plain SAX parser and hold
		// two traces.
		Files.write(crlf.toPath(), read(resource("trace.xml").getPath()).replace("\n", "\r\n").getBytes("UTF-8"));
		XMLHeaderManager crlfManager = new XMLHeaderManager();
		assertFalse(crlfManager.loadXML(crlf));
		for (XMLHeaderManager.XMLPart part : crlfManager.getXMLParts()) {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(part.tempFilePath), new DefaultHandler());
			assertEquals(2, read(part.tempFilePath).split("<TransactionTrace ").length - 1);
		}
	}

	@Test
	void aFileWithoutTracesCannotBeSplit() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new XMLHeaderManager().loadXML(resource("plain.txt")));
		// The reason is carried in the cause's message, not in the IllegalArgumentException's own.
		assertTrue(e.getCause().getMessage().startsWith("No trace entries found"));
	}

	@Test
	void splitSettingsAreReadWithTheirLimitsAndDefaults() throws Exception {
		// An empty configuration makes every setting fall back: part size from Main.xmlPartSize,
		// legacy mode off, and the home folder as temp folder.
		config();
		Main.xmlPartSize = 5;
		assertEquals(5, XMLHeaderManager.getMaxFilePartSetting());
		assertFalse(XMLHeaderManager.getUseLegacyModeSetting());
		assertEquals(Main.userHomeFolder, XMLHeaderManager.getTempFileFolderSetting());
		// Each pair is a configured value and the expected result: 0 is raised to 1, 25 stays, and
		// both 26 and a non-number read as 500.
		String[][] limits = { { "0", "1" }, { "25", "25" }, { "26", "500" }, { "many", "500" } };
		for (String[] limit : limits) {
			config("MAX_NUMBER_OF_TRACES_IN_FILEPARTS=" + limit[0]);
			assertEquals(Integer.parseInt(limit[1]), XMLHeaderManager.getMaxFilePartSetting(), limit[0]);
		}
		config("USE_LEGACY_MODE=TRUE", "TEMP_FILE_PARTS_FOLDER=" + folder.getPath());
		assertTrue(XMLHeaderManager.getUseLegacyModeSetting());
		assertEquals(folder.getPath(), XMLHeaderManager.getTempFileFolderSetting());
	}
}
