/*
 * Opens trace.xml and checks that both trace exceptions keep their message text whether Name or
 * Value is written first. A fresh reader then reads a malformed file and then a good one, and the
 * test checks that the broken parse leaves no parent element behind.
 */
package com.sap.wilyread.main;

import static com.sap.wilyread.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.wilyread.data.TraceException;

import java.util.List;

import org.junit.jupiter.api.Test;

class WilyReaderTest {

	@Test
	void exceptionTextIsKeptWhicheverAttributeComesFirst() throws Exception {
		frame();
		config("USE_LEGACY_MODE=TRUE");
		open(resource("trace.xml"));
		List<TraceException> exceptions = frame().wilyReader.getTraceExceptions();
		assertEquals(2, exceptions.size());
		// Name before Value
		assertEquals("EJB|Session|TaxBean|calc", exceptions.get(0).getElement().getMetricPath());
		assertEquals("java.lang.IllegalStateException: no tax rate", exceptions.get(0).getExceptionMessageText());
		// Value before Name
		assertEquals("WebServices|Client|Identity|check", exceptions.get(1).getElement().getMetricPath());
		assertEquals("java.net.SocketTimeoutException: Read timed out", exceptions.get(1).getExceptionMessageText());

		// a file that breaks off leaves no open elements behind for the next one
		WilyReader reader = new WilyReader();
		// Both reads run in order in one task on the event dispatch thread, so the second starts
		// only after the first has failed.
		onEdt(() -> {
			reader.readWilyXML(resource("malformed.xml").getPath(), WilyReader.SourceFileType.XML);
			reader.readWilyXML(resource("trace.xml").getPath(), WilyReader.SourceFileType.XML);
		});
		// The check waits until this reader is installed on the frame and loading has finished.
		// Only then are the windows closed and the session inspected.
		waitFor(() -> frame().wilyReader == reader);
		waitLoaded();
		closeWindows();
		// The session at index 1 comes from the second read; a null parent shows that nothing from
		// the broken file stayed open.
		assertNull(reader.getTransactionTracerSessionList().get(1).parentXMLElement);
	}
}
