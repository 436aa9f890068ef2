package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The envelopes the app reads (VolleyUtil's three variants and the modules' own). */
public final class Reply {
	public static final String OK = "10000";
	public static final String EXPIRED = "12088";
	private static final Gson GSON = new Gson();
	final JsonObject json = new JsonObject();

	private Reply() {
	}

	public static JsonElement tree(Object data) {
		return data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
	}

	/** requestJSONObject: rescode "10000", resmsg, data. */
	public static Reply ok(Object data) {
		Reply r = new Reply();
		r.json.addProperty("rescode", OK);
		r.json.addProperty("resmsg", "成功");
		if (data != null) {
			r.json.add("data", tree(data));
		}
		return r;
	}

	public static Reply fail(String code, String msg) {
		Reply r = new Reply();
		r.json.addProperty("rescode", code);
		r.json.addProperty("resmsg", msg);
		return r;
	}

	/** The login has expired or the token is unknown. */
	public static Reply expired() {
		return fail(EXPIRED, "登录已过期");
	}

	/** requestJSONObject1: retCode "10000", retMsg, data. */
	public static Reply ok1(Object data) {
		return fail1(OK, "成功").data(data);
	}

	public static Reply fail1(String code, String msg) {
		Reply r = new Reply();
		r.json.addProperty("retCode", code);
		r.json.addProperty("retMsg", msg);
		return r;
	}

	/** requestString: ret_code "0", ret_msg, data. */
	public static Reply ret0(Object data) {
		Reply r = new Reply();
		r.json.addProperty("ret_code", "0");
		r.json.addProperty("ret_msg", "成功");
		return r.data(data);
	}

	/** Adds (or replaces) a field of the envelope. */
	public Reply with(String name, Object value) {
		json.add(name, tree(value));
		return this;
	}

	public Reply data(Object data) {
		return data == null ? this : with("data", data);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
