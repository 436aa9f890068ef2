// Stand-in for the school's servers (not available here): a small HTTP server on this machine that
// answers the app's calls from an in-memory store seeded from seed.json. Compiled with the tests.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {
	/** The product address of the app (HttpUrl.PRODUCT_HTTP_POST); the hosts-file setting maps it here. */
	public static final String HOST = "www.school-portal.example";
	/** One handlers class a part, stub.server.handlers.&lt;Part&gt;Handlers with register(StubServer). */
	static final String[] PARTS = {"Layers", "Shared", "Cc", "Chat", "ClassCircle", "Login", "Account",
			"Attendance", "Publishing", "Resources", "Circle"};

	public interface Handler {
		/** Returns a Reply, a JsonElement, a String or any object Gson can write. */
		Object handle(Req req) throws Exception;
	}

	private static StubServer instance;
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final Store store = new Store();
	private final HttpServer server;
	private final String baseUrl;

	/** Starts the server once per JVM, on port 80 of the address the app's host resolves to. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server could not start", e);
			}
		}
		return instance;
	}

	private StubServer() throws IOException {
		InetAddress address = InetAddress.getByName(HOST);
		if (!address.isLoopbackAddress()) {
			throw new IllegalStateException(HOST + " must resolve to this machine (-Djdk.net.hosts.file)");
		}
		server = HttpServer.create(new InetSocketAddress(address, 80), 50);
		baseUrl = "http://" + HOST;
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newFixedThreadPool(8));
		route("/files/", req -> req.path.startsWith("/files/") ? store.file(req.path.substring(7)) : null);
		for (String part : PARTS) {
			try {
				Class.forName("stub.server.handlers." + part + "Handlers")
						.getMethod("register", StubServer.class).invoke(null, this);
			} catch (ClassNotFoundException absent) {
				// that part has no handlers yet
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(part, e);
			}
		}
		server.start();
	}

	public String baseUrl() {
		return baseUrl;
	}

	public Store store() {
		return store;
	}

	/** Answers a path, given as a full URL of the app (HttpUrl.URL_*) or as a path; a path ending in "/" answers all below it. */
	public void route(String urlOrPath, Handler handler) {
		routes.put(pathOf(urlOrPath), handler);
	}

	static String pathOf(String urlOrPath) {
		if (urlOrPath.startsWith("http")) {
			String path = URI.create(urlOrPath.replace(" ", "%20")).getRawPath();
			return path == null || path.isEmpty() ? "/" : path;
		}
		return urlOrPath;
	}

	private Handler find(String path) {
		Handler h = routes.get(path);
		if (h == null) {
			h = routes.get(path.replaceAll("/+", "/"));
		}
		String prefix = path;
		while (h == null && prefix.lastIndexOf('/') > 0) {
			prefix = prefix.substring(0, prefix.lastIndexOf('/'));
			h = routes.get(prefix + "/");
		}
		return h;
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=UTF-8";
		try {
			Req req = new Req(ex, store);
			Handler h = find(req.path);
			Object answer = h == null ? null : h.handle(req);
			if (answer == null) {
				status = 404;
				out = ("no handler for " + req.path).getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof byte[]) {
				out = (byte[]) answer;
				type = "application/octet-stream";
			} else {
				out = toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			e.printStackTrace();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static String toJson(Object answer) {
		if (answer instanceof Reply) {
			return ((Reply) answer).json.toString();
		}
		if (answer instanceof JsonElement || answer instanceof String) {
			return answer.toString();
		}
		return new Gson().toJson(answer);
	}
}
