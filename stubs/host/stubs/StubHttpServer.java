// Stand-in for the outside HTTP servers: the update server (update.example), the feedback form
// (feedback.example/feedback), the IMSI lookup (api.example/imsi, over https) and the file server (files.example). One
// server on 127.0.0.1:80, and on 443 for https, tells them apart by Host header and path; it serves only what the test
// or the start gives it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public final class StubHttpServer {
	private final HttpServer server;
	private final HttpsServer https;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, byte[]> broken = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> numbers = new ConcurrentHashMap<String, String>();
	private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	private final AtomicInteger uploads = new AtomicInteger();

	private StubHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		// The same on https://...:443, with the key and certificate of javax.net.ssl.keyStore (see the pom).
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		try {
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		https.createContext("/", this::handle);
	}

	public static StubHttpServer start() throws IOException {
		StubHttpServer s = new StubHttpServer();
		s.server.start();
		s.https.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		https.stop(0);
	}

	/** Serves body at http://host/path, e.g. put("update.example", "/version.txt", bytes). */
	public void put(String host, String path, byte[] body) {
		files.put(host + path, body);
	}

	/** Serves the first half of body at http://host/path, then drops the connection, as a network that fails. */
	public void putBroken(String host, String path, byte[] body) {
		broken.put(host + path, body);
	}

	/** What http://host/path serves, e.g. an uploaded file at its link's path; null if nothing. */
	public byte[] get(String host, String path) {
		return files.get(host + path);
	}

	/** The IMSI lookup answers number for imsi. */
	public void registerImsi(String imsi, String number) {
		numbers.put(imsi, number);
	}

	/** The forms posted to the feedback server, oldest first. */
	public List<Map<String, String>> feedback() {
		return feedback;
	}

	private void handle(HttpExchange x) throws IOException {
		String host = x.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = x.getRequestURI().getPath();
		byte[] in = x.getRequestBody().readAllBytes();
		byte[] out;
		byte[] half = broken.get(host + path);
		if (half != null) {
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(half, 0, half.length / 2);
			x.getResponseBody().flush();
			throw new IOException("connection dropped");
		}
		if ((host + path).equals("feedback.example/feedback")) {
			feedback.add(form(new String(in, StandardCharsets.UTF_8)));
			out = new byte[0];
		} else if ((host + path).equals("api.example/imsi") && x instanceof HttpsExchange) {
			// Answered over https only; an unknown imsi gets an empty answer.
			String number = numbers.get(String.valueOf(form(new String(in, StandardCharsets.UTF_8)).get("imsi")));
			out = (number == null ? "" : number).getBytes(StandardCharsets.UTF_8);
		} else if ((host + path).equals("files.example/upload")) {
			// POST /upload?name=<file name> with the file as body; answers its link, which then serves the file.
			String name = form(x.getRequestURI().getRawQuery()).get("name");
			int dot = name.lastIndexOf('.');
			String link = "/" + uploads.incrementAndGet() + "/" + in.length + "/" + (dot == -1 ? "" : name.substring(dot + 1)) + "/"
					+ URLEncoder.encode(dot == -1 ? name : name.substring(0, dot), StandardCharsets.UTF_8).replace("+", "%20");
			files.put(host + link, in);
			out = ("http://files.example" + link).getBytes(StandardCharsets.UTF_8);
		} else {
			out = files.get(host + path);
		}
		x.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
		OutputStream os = x.getResponseBody();
		if (out != null)
			os.write(out);
		os.close();
	}

	// Fields of a form-encoded text; a field without '=' maps to null.
	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq == -1 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq == -1 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return fields;
	}
}
