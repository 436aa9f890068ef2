package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request: its path, parameters (query, form, JSON body fields and multipart text parts) and files. */
public final class Req {
	public final String path;
	public final String method;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Part> parts = new LinkedHashMap<>();
	/** Every multipart part in order (several may share a name). */
	public final List<Part> partList = new ArrayList<>();
	/** The JSON body, or null. */
	public final JsonObject json;
	public final byte[] body;
	public final Store store;
	private final HttpExchange exchange;

	public static final class Part {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	Req(HttpExchange ex, Store store) throws IOException {
		this.exchange = ex;
		this.store = store;
		this.method = ex.getRequestMethod();
		this.path = ex.getRequestURI().getRawPath();
		parseForm(ex.getRequestURI().getRawQuery());
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		JsonObject parsed = null;
		if (type.startsWith("multipart/")) {
			parseMultipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		} else if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				parsed = JsonParser.parseString(text).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : parsed.entrySet()) {
					JsonElement v = e.getValue();
					if (v.isJsonNull()) {
						continue;
					}
					params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
				}
			} else {
				parseForm(text);
			}
		}
		json = parsed;
	}

	private void parseForm(String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // the CRLF before the delimiter
			byte[] data = new byte[Math.max(0, end - headersEnd - 4)];
			System.arraycopy(body, headersEnd + 4, data, 0, data.length);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			String type = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			Part part = new Part(name, filename, type, data);
			parts.put(name, part);
			partList.add(part);
			if (filename == null) {
				params.put(name, part.text());
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		if (from < 0) {
			return -1;
		}
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (RuntimeException e) {
			return def;
		}
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/**
	 * The logged-in user of this request's token, or null. The app sends either the token that login
	 * gave, or token-time-signature (TokenUtil.generateNewToken).
	 */
	public JsonObject user() {
		String token = param("token");
		if (token == null || token.isEmpty()) {
			token = header("token");
		}
		if (token == null || token.isEmpty()) {
			return null;
		}
		int dash = token.indexOf('-');
		return store.session(dash < 0 ? token : token.substring(0, dash));
	}
}
