/*
 * Stand-in for the game's servers (push.notify.example, push.example, collect.example and the pay
 * server pay.example), which cannot be had here. One HTTP server on port 80 of this machine, to
 * which the hosts file beside stubs/ points those names, records each request and answers 200. A
 * payment verification is refused (code -1) unless the caller has set acceptPayments.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServers {
	public static final String PAY_PATH = "/api/verify_pay.php";

	/** One request as the server got it; fields holds the query and the form fields. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public Map<String, String> fields = new LinkedHashMap<String, String>();

		public String toString() {
			return method + " " + host + path + " " + fields;
		}
	}

	public static volatile boolean acceptPayments = false;
	private static final List<Request> s_requests = new ArrayList<Request>();
	private static HttpServer s_server = null;

	public static synchronized void start() throws IOException {
		if (s_server != null) {
			return;
		}
		s_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		s_server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				record(exchange);
			}
		});
		s_server.start();
	}

	private static void record(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.host = exchange.getRequestHeaders().getFirst("Host");
		request.path = exchange.getRequestURI().getPath();
		parseFields(exchange.getRequestURI().getRawQuery(), request.fields);
		parseFields(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), request.fields);
		synchronized (s_requests) {
			s_requests.add(request);
			s_requests.notifyAll();
		}
		String answer = "ok";
		if (PAY_PATH.equals(request.path)) {
			answer = "{\"code\":\"" + (acceptPayments ? 0 : -1) + "\"}";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parseFields(String text, Map<String, String> fields) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** The requests for path so far. */
	public static List<Request> requests(String path) {
		List<Request> found = new ArrayList<Request>();
		synchronized (s_requests) {
			for (Request request : s_requests) {
				if (request.path.equals(path)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	/** Waits up to 10 seconds until count requests for path have come, and returns them. */
	public static List<Request> await(String path, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (s_requests) {
			while (requests(path).size() < count && System.currentTimeMillis() < end) {
				s_requests.wait(100);
			}
		}
		return requests(path);
	}

	public static void clear() {
		synchronized (s_requests) {
			s_requests.clear();
		}
	}
}
