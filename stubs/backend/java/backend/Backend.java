/*
 * Stand-in for the community's server, which can't be had here. It listens on 127.0.0.1 only,
 * keeps its data in memory, loaded from stubs/backend/seed.json, and answers each path the app
 * calls from the request and the stored data, in the shape the app's parsing code reads. It also
 * serves the pictures (plain placeholders from stubs/backend/pictures) and the pages that the
 * app's web views open. Tests start it in-process; the README says how to start it alone.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

	/** An answer: a JSON element, a page's HTML as a String, or a file's bytes. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** One request: its path, and its parameters from the query, a form or a JSON body. */
	public static class Request {
		public final String path;
		public final String base;
		public final JsonObject params = new JsonObject();

		Request(String path, String base) {
			this.path = path;
			this.base = base;
		}

		public String param(String key) {
			JsonElement value = params.get(key);
			return value == null || value.isJsonNull() ? null : value.getAsString();
		}

		public int intParam(String key, int fallback) {
			String value = param(key);
			return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
		}

		/** The address of a picture the stand-in serves. */
		public String picture(String name) {
			return base + "/pictures/" + name;
		}
	}

	private static final Path DIR = Paths.get(System.getProperty("backend.dir", "stubs/backend"));

	private final HttpServer server;
	private final JsonObject data;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** Pictures and voice notes the app uploaded, by name (see Pictures, PropertyServices). */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private Backend(int port) throws IOException {
		try (Reader seed = Files.newBufferedReader(DIR.resolve("seed.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(seed).getAsJsonObject();
		}
		News.register(this);
		Intercom.register(this);
		Bills.register(this);
		Invitations.register(this);
		Pictures.register(this);
		PropertyServices.register(this);
		Forum.register(this);
		Places.register(this);
		RentHouses.register(this);
		Doors.register(this);
		Messages.register(this);
		Addresses.register(this);
		FastDelivery.register(this);
		Services.register(this);
		Orders.register(this);
		Points.register(this);
		Accounts.register(this);
		Wallet.register(this);
		GroupBuy.register(this);
		Start.register(this);
		Shop.register(this);
		App.register(this);
		SignUp.register(this);
		MyCenter.register(this);
		Home.register(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts the stand-in on the port (0 picks a free one). */
	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(Integer.parseInt(System.getProperty("beltario.port", "8080")));
		System.out.println("backend stand-in on http://127.0.0.1:" + backend.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored data, one array per kind (news, ...). */
	public JsonArray table(String name) {
		return data.getAsJsonArray(name);
	}

	void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** A path whose query names the call, as /apkInterface.php?m=..&s=..: routed on the path, m and s. */
	void on(String path, String m, String s, Handler handler) {
		handlers.put(path + "?m=" + m + "&s=" + s, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(path, "http://127.0.0.1:" + port());
		readParams(exchange.getRequestURI().getRawQuery(), request.params);
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
				request.params.add(entry.getKey(), entry.getValue());
			}
		} else {
			readParams(text, request.params);
		}
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] answer;
		try {
			Handler handler = handlers.getOrDefault(path + "?m=" + request.param("m") + "&s=" + request.param("s"), handlers.get(path));
			if (path.startsWith("/pictures/") || path.startsWith("/audio/")) {
				type = path.startsWith("/audio/") ? "audio/aac" : "image/png";
				String name = Paths.get(path).getFileName().toString();
				answer = uploads.containsKey(name) ? uploads.get(name) : Files.readAllBytes(DIR.resolve("pictures").resolve(name));
			} else if (handler == null) {
				status = 404;
				answer = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
			} else {
				Object result = handler.handle(request);
				if (result instanceof String) {
					type = "text/html; charset=UTF-8";
				} else if (result instanceof byte[]) {
					type = "application/octet-stream";
				}
				answer = result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static void readParams(String query, JsonObject into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.addProperty(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** An answer with result "0", the app's sign of success. */
	static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "0");
		return answer;
	}

	/** An answer with result "0" and the message. */
	static JsonObject ok(String message) {
		JsonObject answer = ok();
		answer.addProperty("message", message);
		return answer;
	}

	/** An answer with result "1" and the message: the request is refused. */
	static JsonObject fail(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "1");
		answer.addProperty("message", message);
		return answer;
	}

	/** The first row whose key holds the value, or null. */
	static JsonObject find(JsonArray table, String key, String value) {
		List<JsonObject> found = rows(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The rows whose key holds the value, in stored order (a new list, so the table may change while it is gone through). */
	static List<JsonObject> rows(JsonArray table, String key, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement row : table) {
			if (row.getAsJsonObject().has(key) && row.getAsJsonObject().get(key).getAsString().equals(value)) {
				rows.add(row.getAsJsonObject());
			}
		}
		return rows;
	}

	/** One more than the largest id the table holds under the key. */
	static String nextId(JsonArray table, String key) {
		int id = 0;
		for (JsonElement row : table) {
			id = Math.max(id, row.getAsJsonObject().get(key).getAsInt());
		}
		return String.valueOf(id + 1);
	}

	/** A new row of the table with the next id, the user (when there is one) and the time it was made. */
	static JsonObject record(JsonArray table, String userId) {
		JsonObject row = new JsonObject();
		row.addProperty("id", nextId(table, "id"));
		if (userId != null) {
			row.addProperty("userId", userId);
		}
		row.addProperty("createTime", now());
		table.add(row);
		return row;
	}

	/** Now, as "yyyy-MM-dd HH:mm". */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** An answer with one page of the rows (page counts from 1) under listKey, and the number of rows under totalKey. */
	static JsonObject countedPage(List<JsonObject> rows, int page, int size, String listKey, String totalKey) {
		JsonArray part = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			part.add(rows.get(i));
		}
		JsonObject answer = ok();
		answer.add(listKey, part);
		answer.addProperty(totalKey, String.valueOf(rows.size()));
		return answer;
	}

	/** The rows of one page (page counts from 1), and the number of pages. */
	static JsonArray page(JsonArray rows, int page, int size, JsonObject answer, String totalKey) {
		JsonArray part = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			part.add(rows.get(i));
		}
		answer.addProperty(totalKey, String.valueOf((rows.size() + size - 1) / size));
		return part;
	}
}
