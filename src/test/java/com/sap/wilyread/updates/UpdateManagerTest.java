package com.sap.wilyread.updates;

import static com.sap.wilyread.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sap.wilyread.ui.GenericWindowFrame;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Help > Check for Updates against the update server stand-in of stubs/, started as its own
 * process and reached through the JVM's HTTP proxy setting.
 */
class UpdateManagerTest {

	private static Process server;
	private static int port;
	private static File infoFile;

	/**
	 * Binding port 0 lets the OS choose an unused port. The socket is closed at once so that
	 * another server can bind that port.
	 */
	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	@BeforeAll
	static void startServer() throws Exception {
		frame();
		// The server returns this file for any path naming OWTI_INFO.TXT, and check() overwrites
		// it before each request.
		infoFile = new File("target/test-home/OWTI_INFO.TXT").getAbsoluteFile();
		port = freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The java launcher of the running JVM runs the source file directly, and inheritIO sends
		// the server's output to the test's console.
		server = new ProcessBuilder(java, "stubs/UpdateServer.java", String.valueOf(port), infoFile.getPath()).inheritIO().start();
		// Connects every 200 ms until the server accepts, and fails the setup if 60 seconds pass
		// first.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (java.io.IOException e) {
				assertTrue(System.currentTimeMillis() < end, "update server stand-in did not start");
				Thread.sleep(200);
			}
		}
		// Only the host is set here; check() sets the port, so a single check can point at another
		// proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	@AfterAll
	static void stopServer() {
		server.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@AfterEach
	void close() {
		closeWindows();
	}

	private static UpdateCheckResult check(String latestVersion, int proxyPort) throws Exception {
		FileWriter writer = new FileWriter(infoFile);
		writer.write("Some header\nLatestVersion: " + latestVersion + "\n");
		writer.close();
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		final CompletableFuture<UpdateCheckResult> result = new CompletableFuture<UpdateCheckResult>();
		// checkForUpdates reports through a callback. The future turns that into a blocking get
		// that throws TimeoutException if no result comes within 30 seconds.
		SwingUtilities.invokeLater(() -> new UpdateManager().checkForUpdates(r -> result.complete(r)));
		return result.get(30, TimeUnit.SECONDS);
	}

	@Test
	void checkForUpdatesReportsANewVersionAndOffersItsDownload() throws Exception {
		check("0.15.0.0", port);
		clickLater(menuItem("Help", "Check for Updates"));
		GenericWindowFrame result = window(GenericWindowFrame.class, w -> "Update Check Result".equals(w.getTitle()));
		onEdt(() -> {
			String text = find(result, JTextArea.class, null).getText();
			assertTrue(text.contains("New version is available!") && text.contains("0.15.0.0"), text);
			assertNotNull(find(result, JButton.class, b -> "Download Latest Version".equals(b.getText())));
		});
	}

	@Test
	void versionsAreComparedNumberByNumber() throws Exception {
		UpdateCheckResult newer = check("0.14.10.0", port);
		assertTrue(newer.isUpdateCheckSuccessful());
		assertEquals("0.14.10.0", newer.getLatestVersion());
		assertTrue(newer.isNewVersionAvailable());
		assertFalse(check("0.14.7.1", port).isNewVersionAvailable());
		assertFalse(check("0.9.99.99", port).isNewVersionAvailable());
	}

	@Test
	void aReplyOfUnknownLengthInPartsIsReadToTheEnd() throws Exception {
		// This in-process server listens on a free port and replaces the server process as proxy
		// for one check.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			// A length of 0 makes the JDK server use chunked transfer encoding. The flush between
			// the writes sends the body in two pieces that split "LatestVersion".
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write("Some header\nLatest".getBytes("UTF-8"));
			out.flush();
			out.write("Version: 0.15.0.0\n".getBytes("UTF-8"));
			out.close();
		});
		chunked.start();
		try {
			UpdateCheckResult result = check("0.14.7.1", chunked.getAddress().getPort());
			assertTrue(result.isUpdateCheckSuccessful());
			assertEquals("0.15.0.0", result.getLatestVersion());
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	void anUnreachableServerFailsTheCheck() throws Exception {
		// Nothing listens on a fresh free port, so the proxy connection fails. The result must
		// carry a message, and an Error window must open.
		UpdateCheckResult failed = check("0.15.0.0", freePort());
		assertFalse(failed.isUpdateCheckSuccessful());
		assertNotNull(failed.getMessage());
		assertNotNull(window(GenericWindowFrame.class, w -> "Error".equals(w.getTitle())));
	}
}
