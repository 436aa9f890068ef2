// Stand-in for the school server's sign-in side: login, roles and classes, push binding, the home
// menus, the latest notice and the app version.
package stub.server.handlers;

import com.altetro.rebirth.loaddata.HttpUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import stub.server.Reply;
import stub.server.Store;
import stub.server.StubServer;

public final class LoginHandlers {

	private LoginHandlers() {
	}

	public static void register(StubServer s) {
		Store store = s.store();
		s.route(HttpUrl.URL_LOGIN, req -> {
			JsonObject user = store.find("users", "account", req.param("account", ""));
			if (user == null || !user.get("pwd").getAsString().equals(req.param("pwd"))) {
				return Reply.fail1("10001", "用户名或密码错误");
			}
			return Reply.ok1(null).with("token", store.login(user)).with("user", withoutPassword(user));
		});
		s.route(HttpUrl.URL_LOGIN_OUT, req -> {
			store.logout(req.param("token", ""));
			return Reply.ok1(null);
		});
		s.route(HttpUrl.URL_QUERY_USER_CLASS_INFO, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			String userId = req.param("userId");
			List<JsonObject> roles = store.select("roles", r -> userId.equals(str(r, "userId")));
			boolean applying = !store.select("applies", a -> userId.equals(str(a, "userId")) && "0".equals(str(a, "status"))).isEmpty();
			JsonObject data = new JsonObject();
			data.addProperty("applyStatus", !roles.isEmpty() ? "1" : applying ? "2" : "0");
			data.add("list", Reply.tree(roles));
			return Reply.ok(data);
		});
		// LoginActivity reads this answer as rescode, RegisterActivity as retCode.
		s.route(HttpUrl.URL_BIND_PUSH, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			store.delete("pushBindings", b -> req.param("user_id", "").equals(str(b, "userId")));
			JsonObject binding = new JsonObject();
			binding.addProperty("userId", req.param("user_id"));
			binding.addProperty("alias", req.param("alias"));
			binding.addProperty("accessId", req.param("access_id"));
			store.insert("pushBindings", binding);
			return Reply.ok(null).with("retCode", Reply.OK).with("retMsg", "成功");
		});
		s.route(HttpUrl.URL_BIND_PUSH_DEVICE, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			store.delete("pushDevices", d -> req.param("deviceCode", "").equals(str(d, "deviceCode")));
			JsonObject device = new JsonObject();
			device.addProperty("userId", req.param("userId"));
			device.addProperty("deviceCode", req.param("deviceCode"));
			device.addProperty("appType", req.param("appType"));
			store.insert("pushDevices", device);
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_APP_CONFIG_LIST, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			// the menus of the user's role in the class, and the school's added web apps
			String userId = req.param("userId", "");
			String classId = req.param("classId", "");
			List<JsonObject> roles = store.select("roles", r -> userId.equals(str(r, "userId")) && classId.equals(str(r, "classId")));
			String userType = roles.isEmpty() ? "" : str(roles.get(0), "userType");
			JsonObject data = new JsonObject();
			data.add("list", Reply.tree(store.select("menus", m -> has(m.getAsJsonArray("userTypes"), userType))));
			data.add("extList", Reply.tree(roles.isEmpty() ? List.of()
					: store.select("menuExts", e -> req.param("schoolId", "").equals(str(e, "schoolId")))));
			return Reply.ok(data);
		});
		s.route(HttpUrl.URL_FIND_TOP_PUSHMSG, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			List<JsonObject> messages = AccountHandlers.pushMessages(store, req.param("userId", ""));
			JsonObject data = messages.isEmpty() ? new JsonObject() : messages.get(0).deepCopy();
			data.addProperty("unreadNum", messages.stream().filter(m -> m.get("readStatus").getAsInt() == 0).count());
			return Reply.ok(data);
		});
		s.route(HttpUrl.URL_UPDATE_READ_NUM, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			String bizId = req.param("bizId");
			for (JsonObject m : AccountHandlers.pushMessages(store, req.param("userId", ""))) {
				if (bizId == null || (bizId.equals(str(m, "bizId")) && req.param("bizType", "").equals(str(m, "bizType")))) {
					m.addProperty("readStatus", 1);
				}
			}
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_QUERY_LATEST_VERSION, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			return Reply.ok(store.select("appVersions", v -> req.param("appType", "").equals(str(v, "appType"))).stream()
					.max(Comparator.comparingInt(v -> v.get("version").getAsInt())).orElse(null));
		});
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static boolean has(JsonArray array, String value) {
		for (JsonElement e : array) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	static JsonObject withoutPassword(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("pwd");
		return copy;
	}
}
