package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/** The stand-in's data: tables of JSON records, seeded from seed.json, plus sessions, uploaded files and the seed's files (files/). */
public final class Store {
	private JsonObject tables;
	private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong(1000);

	Store() {
		reset();
	}

	/** Back to the seed data: no sessions, no uploads. */
	public synchronized void reset() {
		try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			tables = JsonParser.parseReader(r).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
		// each part may seed its own tables in seed-<part>.json
		for (String part : StubServer.PARTS) {
			java.io.InputStream in = Store.class.getResourceAsStream("/seed-" + part.toLowerCase() + ".json");
			if (in == null) {
				continue;
			}
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
					tables.add(e.getKey(), e.getValue());
				}
			} catch (Exception e) {
				throw new IllegalStateException("seed-" + part, e);
			}
		}
		sessions.clear();
		files.clear();
	}

	/** A table of records (created empty when absent). */
	public synchronized JsonArray table(String name) {
		if (!tables.has(name)) {
			tables.add(name, new JsonArray());
		}
		return tables.getAsJsonArray(name);
	}

	public synchronized List<JsonObject> select(String table, Predicate<JsonObject> where) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : table(table)) {
			if (where.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The first record whose field equals value, or null. */
	public JsonObject find(String table, String field, String value) {
		List<JsonObject> found = select(table, o -> o.has(field) && o.get(field).getAsString().equals(value));
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized JsonObject insert(String table, JsonObject record) {
		table(table).add(record);
		return record;
	}

	public synchronized int delete(String table, Predicate<JsonObject> where) {
		JsonArray t = table(table);
		int n = 0;
		for (int i = t.size() - 1; i >= 0; i--) {
			if (where.test(t.get(i).getAsJsonObject())) {
				t.remove(i);
				n++;
			}
		}
		return n;
	}

	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** A new session token (no "-" in it: the app appends "-time-signature") for a user record. */
	public String login(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user);
		return token;
	}

	public JsonObject session(String token) {
		return sessions.get(token);
	}

	public void logout(String token) {
		sessions.remove(token);
	}

	/** Keeps uploaded bytes; returns the URL the app can fetch them from. */
	public String putFile(String name, byte[] data) {
		String key = nextId() + "/" + name;
		files.put(key, data);
		return "http://" + StubServer.HOST + "/files/" + key;
	}

	/** An upload, else a file kept with the seed data under files/; null when neither holds the key. */
	public byte[] file(String key) {
		if (files.containsKey(key)) {
			return files.get(key);
		}
		try (java.io.InputStream kept = Store.class.getResourceAsStream("/files/" + key)) {
			return kept == null ? null : kept.readAllBytes();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(key, e);
		}
	}
}
