/*
 * Stand-in server for the tests and the example start (the real shop API and photo services
 * can't be had here). It listens on the loopback address at a free port and answers the shop's
 * REST API (ShopApi) and the photo services (PhotoServices), computing each answer from the
 * data in stubs/server/data.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	public static final File DATA = new File("stubs/server/data");

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String url;
	private final ShopApi shop;
	private final PhotoServices photos;

	/** How long a token of the photo services' sign-in stays valid, in milliseconds. */
	volatile long tokenLifetime = 60 * 60 * 1000;
	/** The most items one page of a Graph list holds, whatever limit it asks. */
	volatile int graphPageSize = Integer.MAX_VALUE;

	public StandInServer() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		url = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort();
		shop = new ShopApi(this);
		shop.register(http);
		photos = new PhotoServices(this);
		photos.register(http);
		http.setExecutor(executor);
		http.start();
	}

	/** The address to give PIO.setServerUrl. */
	public String getUrl() {
		return url;
	}

	/** The shop API's records (requests, product-ready mails). */
	public ShopApi getShop() {
		return shop;
	}

	/** The photo services' records (Facebook feed posts). */
	public PhotoServices getPhotos() {
		return photos;
	}

	public void setTokenLifetime(long millis) {
		tokenLifetime = millis;
	}

	public void setGraphPageSize(int items) {
		graphPageSize = items;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** Query parameters of the request, plus form fields of a url-encoded POST body. */
	static Map<String, String> params(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
