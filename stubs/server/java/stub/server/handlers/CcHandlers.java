// Stand-in for the circle module's server (cc.velroro.circle): user profiles (with the fields the
// profile screen edits), the circles a user belongs to, friends and the block list, kept in the
// Store (seed-cc.json) and read back. Replies are the module's own
// {"result": "success"|"failed", "text", ...} objects.
package stub.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.server.Req;
import stub.server.Store;
import stub.server.StubServer;

/**
 * register binds five routes whose handlers read request parameters, look up or change rows in the
 * Store tables named by the constants and in the users table, and wrap results through ok or
 * failed, which always set errno to 0 or -1. profile and circle reshape stored rows into reply
 * objects, and CircleHandlers calls them too. str turns a missing or JSON-null field into an empty
 * string, so the comparisons never meet null.
 */
public final class CcHandlers {
	static final String CIRCLES = "cc_circles";
	static final String FRIENDS = "cc_friends";
	static final String BLACKLIST = "cc_blacklist";

	private CcHandlers() {
	}

	public static void register(StubServer s) {
		s.route("/Auth/social/getuserinfo.do", req -> {
			JsonArray list = new JsonArray();
			for (String id : req.param("requestid", "").split(",")) {
				JsonObject user = req.store.find("users", "userId", id.trim());
				if (user != null) {
					list.add(profile(user));
				}
			}
			return ok("info_list", list);
		});
		s.route("/Application/circle/getcirclelistbyuser.do", req -> {
			String target = req.param("select_userid", "");
			JsonArray list = new JsonArray();
			for (JsonObject c : req.store.select(CIRCLES, c -> has(c.getAsJsonArray("member"), target))) {
				list.add(circle(req.store, c));
			}
			return ok("circle_list", list);
		});
		s.route("/Auth/contact/getimfriends.do", req -> {
			String uid = req.param("userid", "");
			JsonArray ids = new JsonArray();
			for (JsonObject f : req.store.select(FRIENDS, f -> uid.equals(str(f, "userid")))) {
				ids.add(str(f, "friendid"));
			}
			return ok("friend_list", ids);
		});
		s.route("/Auth/contact/delfriend.do", req -> {
			String uid = req.param("userid", "");
			String friend = req.param("friendid", "");
			int n = req.store.delete(FRIENDS, f -> uid.equals(str(f, "userid")) && friend.equals(str(f, "friendid"))
					|| friend.equals(str(f, "userid")) && uid.equals(str(f, "friendid")));
			return n > 0 ? ok() : failed("对方不是您的好友");
		});
		s.route("/Auth/contact/blacklist.do", req -> {
			String uid = req.param("userid", "");
			String other = req.param("blackuserid", "");
			if (req.store.find("users", "userId", other) == null) {
				return failed("用户不存在");
			}
			req.store.delete(BLACKLIST, b -> uid.equals(str(b, "userid")) && other.equals(str(b, "blackuserid")));
			if ("add".equals(req.param("type"))) {
				JsonObject b = new JsonObject();
				b.addProperty("userid", uid);
				b.addProperty("blackuserid", other);
				req.store.insert(BLACKLIST, b);
			}
			return ok();
		});
	}

	/** A user as the module reads it (UserInfo / CloudContact): gender "1" male, "2" female. */
	static JsonObject profile(JsonObject user) {
		JsonObject p = new JsonObject();
		p.addProperty("userid", str(user, "userId"));
		p.addProperty("telnumber", str(user, "mobile"));
		p.addProperty("name", str(user, "userName"));
		p.addProperty("nickname", str(user, "userName"));
		p.addProperty("gender", "1".equals(str(user, "gender")) ? "male" : "female");
		for (String kept : new String[] { "birthday", "email", "qq", "sb", "note" }) {
			p.addProperty(kept, str(user, kept));
		}
		// the other fields the profile screens edit (edituserinfo.do keeps them under their own names)
		for (String kept : new String[] { "affective_state", "height", "constellation", "blood_type", "profession",
				"professiontype", "company", "school", "hometown", "hobby", "topic" }) {
			if (user.has(kept)) {
				p.addProperty(kept, str(user, kept));
			}
		}
		p.addProperty("iconurl", str(user, "avatarUrl"));
		p.addProperty("smalliconurl", str(user, "avatarUrl"));
		p.addProperty("region", "86");
		return p;
	}

	/** A circle with its founder's name and its members' names and genders. */
	static JsonObject circle(Store store, JsonObject c) {
		JsonObject out = c.deepCopy();
		JsonArray members = new JsonArray();
		int male = 0;
		for (JsonElement id : c.getAsJsonArray("member")) {
			JsonObject user = store.find("users", "userId", id.getAsString());
			JsonObject m = new JsonObject();
			m.addProperty("id", id.getAsString());
			if (user != null) {
				m.addProperty("name", str(user, "userName"));
				m.addProperty("gender", profile(user).get("gender").getAsString());
				male += "1".equals(str(user, "gender")) ? 1 : 0;
			}
			members.add(m);
		}
		out.add("member", members);
		out.addProperty("male_sum", male);
		out.addProperty("female_sum", members.size() - male);
		JsonObject founder = store.find("users", "userId", str(c, "userid"));
		out.addProperty("user_name", founder == null ? "" : str(founder, "userName"));
		return out;
	}

	private static boolean has(JsonArray ids, String id) {
		for (JsonElement e : ids) {
			if (e.getAsString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static JsonObject ok() {
		return answer("success", "");
	}

	/** A successful reply that carries one more field. */
	static JsonObject ok(String name, JsonElement value) {
		JsonObject a = ok();
		a.add(name, value);
		return a;
	}

	static JsonObject failed(String text) {
		return answer("failed", text);
	}

	private static JsonObject answer(String result, String text) {
		JsonObject a = new JsonObject();
		a.addProperty("result", result);
		a.addProperty("text", text);
		a.addProperty("errno", "success".equals(result) ? 0 : -1);
		return a;
	}
}
