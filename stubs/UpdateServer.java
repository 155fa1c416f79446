/*
 * STAND-IN for the update server that Help > Check for Updates asks (UpdateManager). That server
 * cannot be reached here, so this small HTTP server on 127.0.0.1 serves an info file instead.
 *
 * Run without a build:  java stubs/UpdateServer.java <port> <info file>
 * and start the program with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so the request
 * for the program's own update URL reaches this server as a proxy request
 * ("GET http://host/path HTTP/1.1").
 *
 * A path that names the info file (e.g. .../OWTI_INFO.TXT/download) gets the file's contents as
 * text/plain with a Content-Length; every other path gets 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/UpdateServer.java <port> <info file>");
			System.exit(2);
		}
		final Path infoFile = Paths.get(args[1]);
		final String infoFileName = infoFile.getFileName().toString();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// a proxy request carries the whole URL; its path decides
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				int status;
				if (path != null && path.contains("/" + infoFileName)) {
					body = Files.readAllBytes(infoFile);
					status = 200;
				}
				else {
					body = ("Not found: " + path + "\n").getBytes("UTF-8");
					status = 404;
				}
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("Update server stand-in serving " + infoFile + " on 127.0.0.1:" + args[0]);
	}
}
