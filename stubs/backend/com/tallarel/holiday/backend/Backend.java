// Stands in for the app's backend server (the API on 203.0.113.10 and the image and upload hosts),
// for the tests and the start: the JDK's HTTP server on 127.0.0.1, reached through the JVM's proxy settings.
package com.tallarel.holiday.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tallarel.holiday.TestSupport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in. {@link #start()} binds it to a free port of 127.0.0.1 and points the JVM's
 * {@code http.proxyHost}/{@code http.proxyPort} at it, so every plain-HTTP request of the app reaches it
 * whatever host the app names. POSTs are routed on the last path segments {@code api/<name>.shtml}
 * (any prefix, any number of slashes) to the handler registered under {@code <name>}; a POST with file
 * parts to any other path is an upload; a GET serves an uploaded file by its path on any host, or one of the
 * operator's pictures (operator/... beside the operator data).
 *
 * <p>Handlers come from the areas (one class of this package each), which register them with {@link #on}.
 */
public final class Backend {

	/** One endpoint: computes the reply from the call and {@link Backend#data}. */
	public interface Handler {
		JSONObject handle(Call call) throws Exception;
	}

	/** A group of endpoints, in its own file of this package. */
	public interface Area {
		void register(Backend backend);
	}

	/** A file part of a multipart POST, stored under {@link #path}. */
	public static final class Upload {
		public final String field;
		public final String fileName;
		public final String path;
		public final byte[] bytes;

		Upload(String field, String fileName, String path, byte[] bytes) {
			this.field = field;
			this.fileName = fileName;
			this.path = path;
			this.bytes = bytes;
		}
	}

	/** What the app sent: the endpoint name, its parameters and its file parts. */
	public static final class Call {
		public final String name;
		public final Map<String, String> params;
		public final List<Upload> files;

		Call(String name, Map<String, String> params, List<Upload> files) {
			this.name = name;
			this.params = params;
			this.files = files;
		}

		/** The parameter, trimmed; "" when absent. */
		public String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value.trim();
		}

		/** The parameter as an int; {@code otherwise} when absent or not a number. */
		public int getInt(String key, int otherwise) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}
	}

	/** The operator's content; relative to the project root, Maven's working directory. */
	public static final Path OPERATOR_DATA = Paths.get("stubs/backend/operator-data.json");

	private static final Pattern API = Pattern.compile("(?:^|/)api/+([^/]+?)\\.shtml[^/]*$");

	/** Everything stored, and the operator's content. */
	public final Data data;
	private final Map<String, Handler> handlers = new HashMap<>();
	private final List<Call> log = new ArrayList<>();
	private final Map<String, Upload> files = new HashMap<>();
	private HttpServer server;
	private int uploads;
	private int inFlight;
	private long lastAnswered = System.nanoTime();

	private Backend() throws IOException {
		try {
			data = new Data(new JSONObject(Files.readString(OPERATOR_DATA, StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(OPERATOR_DATA + ": " + e.getMessage(), e);
		}
		for (Area area : new Area[] { new LoginArea(), new HomeArea(), new LeaseArea(), new ExchangeArea(),
				new CircleArea(), new ZoneArea(), new MyArea(), new ProfileArea(), new PayArea(), new AccountArea(),
				new MessageArea(), new OrderArea(), new HouseArea(), new CardArea() }) {
			area.register(this);
		}
	}

	/** Starts a new stand-in on a free port of 127.0.0.1 and sets the JVM's HTTP proxy to it. */
	public static Backend start() throws IOException {
		Backend backend = new Backend();
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backend.server.createContext("/", backend::serve);
		backend.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		System.out.println("[backend] listening on 127.0.0.1:" + backend.port() + " (HTTP proxy of this JVM)");
		return backend;
	}

	/** Stops, once the app's requests are answered and delivered ({@link TestSupport#finishRequests}). */
	public void stop() {
		try {
			TestSupport.finishRequests();
		} finally {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Registers the handler of {@code api/<name>.shtml}; a name may be registered once. */
	public synchronized void on(String name, Handler handler) {
		if (handlers.put(name, handler) != null) {
			throw new IllegalStateException("backend: " + name + " registered twice");
		}
	}

	/** The parameters of the last call of {@code name} ("upload" for uploads), or null. */
	public synchronized Map<String, String> lastRequest(String name) {
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).name.equals(name)) {
				return log.get(i).params;
			}
		}
		return null;
	}

	/** The parameters of every call of {@code name}, oldest first. */
	public synchronized List<Map<String, String>> requests(String name) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Call call : log) {
			if (call.name.equals(name)) {
				list.add(call.params);
			}
		}
		return list;
	}

	/** An uploaded file by its path, or null. */
	public synchronized Upload file(String path) {
		return files.get(path);
	}

	/** True when no request is being answered and none was answered in the last {@code millis}. */
	public synchronized boolean isQuiet(long millis) {
		return inFlight == 0 && System.nanoTime() - lastAnswered >= millis * 1000000L;
	}

	/** A reply {"code":200,"msg":msg,"data":data}. */
	public static JSONObject ok(String msg, Object data) {
		return json("code", 200, "msg", msg, "data", data);
	}

	/** A reply {"code":code,"msg":msg}. */
	public static JSONObject fail(int code, String msg) {
		return json("code", code, "msg", msg);
	}

	/** Page {@code page} (1 for anything below 1) of {@code size} rows of the list. */
	public static JSONArray page(List<JSONObject> rows, int page, int size) {
		JSONArray list = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < rows.size() && list.length() < size; i++) {
			list.put(rows.get(i));
		}
		return list;
	}

	/** Metres between two points given in degrees (haversine). */
	public static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** A JSON object of the given keys and values (a null value leaves its key out). */
	public static JSONObject json(Object... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	private void serve(HttpExchange exchange) throws IOException {
		synchronized (this) {
			inFlight++;
		}
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				String name = path.replaceAll("/+", "/").replaceFirst("^/", "");
				Upload upload = file(name);
				Path operatorFile = OPERATOR_DATA.resolveSibling(name).normalize();
				if (upload == null && name.startsWith("operator/") && Files.isRegularFile(operatorFile)
						&& operatorFile.startsWith(OPERATOR_DATA.resolveSibling("operator"))) {
					upload = new Upload("", name, name, Files.readAllBytes(operatorFile));
				}
				if (upload == null) {
					send(exchange, 404, "application/json; charset=UTF-8",
							fail(404, path + ": 文件不存在").toString().getBytes(StandardCharsets.UTF_8));
				} else {
					String type = URLConnection.guessContentTypeFromName(upload.fileName);
					send(exchange, 200, type == null ? "application/octet-stream" : type, upload.bytes);
				}
				return;
			}
			Map<String, String> params = new LinkedHashMap<>();
			List<Upload> parts = new ArrayList<>();
			readBody(exchange, params, parts);
			Matcher api = API.matcher(path);
			JSONObject reply;
			if (api.find()) {
				reply = answer(new Call(api.group(1), params, parts));
			} else if (!parts.isEmpty()) {
				reply = answer(new Call("upload", params, parts));
			} else if (handlers.containsKey(path.replaceAll("/+", "/"))) {
				// a handler registered under a bare path: the chat delete posts to the base address (MessageArea)
				reply = answer(new Call(path.replaceAll("/+", "/"), params, parts));
			} else {
				reply = json("code", 404, "msg", path + ": 暂不支持", "data", new JSONArray());
			}
			send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "application/json; charset=UTF-8",
						fail(500, "服务器错误: " + e).toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException ignored) {
				// the reply had begun already
			}
		} finally {
			exchange.close();
			synchronized (this) {
				inFlight--;
				lastAnswered = System.nanoTime();
			}
		}
	}

	private JSONObject answer(Call call) {
		Handler handler;
		synchronized (this) {
			log.add(call);
			for (Upload upload : call.files) {
				files.put(upload.path, upload);
			}
			handler = "upload".equals(call.name) ? c -> uploaded(c) : handlers.get(call.name);
		}
		JSONObject reply;
		if (handler == null) {
			reply = fail(404, call.name + ": 暂不支持");
		} else {
			try {
				synchronized (data) {
					reply = handler.handle(call);
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = fail(500, call.name + ": 服务器错误 " + e);
			}
		}
		// only the names of the parameters, as the app prints them (no passwords or codes)
		System.out.println("[backend] " + call.name + " " + call.params.keySet() + " -> " + reply.opt("code") + " "
				+ reply.opt("msg"));
		return reply;
	}

	private static JSONObject uploaded(Call call) {
		JSONArray list = new JSONArray();
		for (Upload upload : call.files) {
			list.put(json("url", upload.path));
		}
		return ok("上传成功", list);
	}

	private void readBody(HttpExchange exchange, Map<String, String> params, List<Upload> parts) throws IOException {
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		Charset charset = StandardCharsets.UTF_8;
		Matcher cs = Pattern.compile("charset=\"?([^\";]+)").matcher(type);
		if (cs.find()) {
			charset = Charset.forName(cs.group(1).trim());
		}
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			readForm(query, StandardCharsets.UTF_8, params);
		}
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
			readMultipart(body, boundary.group(1), params, parts);
		} else {
			readForm(new String(body, charset), charset, params);
		}
	}

	private static void readForm(String form, Charset charset, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	private void readMultipart(byte[] body, String boundary, Map<String, String> params, List<Upload> parts) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no CRLF before it
		int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while (at >= 0) {
			int start = at + delimiter.length - 2;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				return;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
			if (next < 0) {
				return;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					parts.add(store(name.group(1), fileName.group(1), content));
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
	}

	private synchronized Upload store(String field, String fileName, byte[] bytes) {
		String safe = fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		return new Upload(field, fileName, "upload/" + (++uploads) + "_" + safe, bytes);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
