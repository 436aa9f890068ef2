// Stand-in handlers of the chat part: contacts, class membership, and the chat groups, which the
// server keeps in the chat service stand-in (ChatCloud) as the real server does through its REST API.
package stub.server.handlers;

import com.altetro.rebirth.loaddata.HttpUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMGroup;
import com.velroro.utils.MD5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stub.server.Reply;
import stub.server.Req;
import stub.server.Store;
import stub.server.StubServer;

/**
 * register wraps every route with auth, so a request whose req.user() is null gets Reply.expired()
 * before any handler runs. The handlers join the Store's roles, classes, users, nickNames and
 * applies tables to build contact and class lists. Chat groups live in ChatCloud, and the
 * classGroups table maps each class to its group id. classGroup creates a class's group on first
 * use and otherwise adds the class's role holders to it, so approving an application and listing
 * class groups both keep membership in step. Unlike CcHandlers.str, this str returns null for a
 * missing field.
 */
public final class ChatHandlers {
	private ChatHandlers() {
	}

	public static void register(StubServer s) {
		Store store = s.store();
		auth(s, HttpUrl.URL_EMCHAT_REGISTER, req -> {
			String userId = req.param("userId", "");
			ChatCloud.register(userId, MD5Util.MD5("yjt" + userId));
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_CONTACT_LIST, req -> {
			String userId = req.param("userId", "");
			JsonArray list = new JsonArray();
			for (String classId : classesOf(store, userId)) {
				JsonObject cls = store.find("classes", "classId", classId);
				JsonObject info = new JsonObject();
				info.addProperty("classId", classId);
				info.addProperty("className", str(cls, "className"));
				info.addProperty("classLeaderUserId", str(cls, "chargeTeacherId"));
				JsonArray teachers = new JsonArray(), parents = new JsonArray();
				for (JsonObject role : store.select("roles", r -> classId.equals(str(r, "classId")))) {
					if ("3".equals(str(role, "roleId"))) teachers.add(member(store, role));
					else if ("2".equals(str(role, "roleId"))) parents.add(member(store, role));
				}
				info.add("teacherList", teachers);
				info.add("parentList", parents);
				list.add(info);
			}
			JsonArray children = new JsonArray();
			for (JsonObject st : store.select("students", o -> String.valueOf(o.get("parentIds")).contains("\"" + userId + "\""))) {
				JsonObject child = new JsonObject();
				child.addProperty("userId", str(st, "userId"));
				child.addProperty("userName", str(st, "userName"));
				child.addProperty("classId", str(st, "classId"));
				JsonObject user = store.find("users", "userId", str(st, "userId"));
				child.addProperty("avatarUrl", user == null ? "" : str(user, "avatarUrl"));
				children.add(child);
			}
			JsonObject data = new JsonObject();
			data.add("list", list);
			data.add("childList", children);
			return Reply.ok(data);
		});
		auth(s, HttpUrl.URL_CONTACT_DETAIL, req -> {
			String userId = req.param("checkUserId", "");
			JsonObject user = store.find("users", "userId", userId);
			if (user == null) {
				return Reply.fail("10004", "用户不存在");
			}
			JsonObject m = new JsonObject();
			for (String k : new String[] {"userId", "userName", "avatarUrl", "gender", "mobile", "userType"}) {
				m.addProperty(k, str(user, k));
			}
			JsonArray classes = new JsonArray();
			for (String classId : classesOf(store, userId)) {
				classes.add(store.find("classes", "classId", classId));
			}
			m.add("classes", classes);
			return Reply.ok(m);
		});
		auth(s, HttpUrl.URL_CONTACT_GENDER, req -> {
			JsonObject user = store.find("users", "userId", str(req.user(), "userId"));
			user.addProperty("gender", req.param("gender", "0"));
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_MODIFY_AVATAR, req -> {
			Req.Part file = req.parts.get("attachment");
			if (file == null) {
				return Reply.fail("10002", "请选择图片");
			}
			String url = store.putFile(file.filename, file.data);
			store.find("users", "userId", str(req.user(), "userId")).addProperty("avatarUrl", url);
			return Reply.ok(url);
		});
		auth(s, HttpUrl.URL_NICK_MODIFY, req -> {
			String classId = req.param("classId", ""), userId = req.param("toModifyUserId", "");
			JsonObject cls = store.find("classes", "classId", classId);
			String me = str(req.user(), "userId");
			if (!me.equals(userId) && (cls == null || !me.equals(str(cls, "chargeTeacherId")))) {
				return Reply.fail("10003", "只有班主任可以修改他人的昵称");
			}
			store.delete("nickNames", n -> classId.equals(str(n, "classId")) && userId.equals(str(n, "userId")));
			JsonObject nick = new JsonObject();
			nick.addProperty("classId", classId);
			nick.addProperty("userId", userId);
			nick.addProperty("nickName", req.param("nickName", ""));
			store.insert("nickNames", nick);
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_QUERY_INDIVIDUAL_CLASS, req -> {
			JsonArray list = new JsonArray();
			for (JsonObject role : store.select("roles", r -> req.param("userId", "").equals(str(r, "userId")))) {
				JsonObject cls = store.find("classes", "classId", str(role, "classId"));
				JsonObject item = new JsonObject();
				item.addProperty("id", str(role, "id"));
				item.addProperty("classId", str(role, "classId"));
				item.addProperty("className", str(cls, "className"));
				item.addProperty("masterId", str(cls, "chargeTeacherId"));
				item.addProperty("roleType", str(role, "roleId"));
				item.addProperty("roleName", roleName(str(role, "roleId")));
				item.addProperty("nickName", nickName(store, str(role, "classId"), str(role, "userId")));
				list.add(item);
			}
			return Reply.ok(list(list));
		});
		auth(s, HttpUrl.URL_EXIT_CLASS, req -> leaveClass(store, req.param("id", ""), r -> req.param("userId", "").equals(str(r, "userId"))));
		auth(s, HttpUrl.URL_REMOVE_CLASS, req -> leaveClass(store, req.param("id", ""), r -> req.param("masterId", "")
				.equals(str(store.find("classes", "classId", str(r, "classId")), "chargeTeacherId"))));
		auth(s, HttpUrl.URL_NEW_MEMBER_LIST, req -> {
			List<String> classIds = Arrays.asList(req.param("classIds", "").split(","));
			JsonArray list = new JsonArray();
			for (JsonObject apply : store.select("applies", a -> classIds.contains(str(a, "classId")))) {
				JsonObject user = store.find("users", "userId", str(apply, "userId"));
				JsonObject item = new JsonObject();
				item.addProperty("id", str(apply, "id"));
				item.addProperty("name", str(apply, "name"));
				item.addProperty("roleName", roleName(str(apply, "userType")));
				item.addProperty("mobile", user == null ? "" : str(user, "mobile"));
				item.addProperty("className", str(store.find("classes", "classId", str(apply, "classId")), "className"));
				item.addProperty("state", Integer.parseInt(str(apply, "status")));
				list.add(item);
			}
			return Reply.ok(list(list));
		});
		auth(s, HttpUrl.URL_EMPTY_APPLY_LIST, req -> {
			String userId = req.param("userId", "");
			store.delete("applies", a -> userId.equals(str(store.find("classes", "classId", str(a, "classId")), "chargeTeacherId")));
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_AUDIT_APPLY, req -> {
			JsonObject apply = store.find("applies", "id", req.param("applyId", ""));
			if (apply == null || !"0".equals(str(apply, "status"))) {
				return Reply.fail("10005", "申请不存在或已处理");
			}
			String actType = req.param("actType", "");
			apply.addProperty("status", actType);
			if ("2".equals(actType)) {
				JsonObject cls = store.find("classes", "classId", str(apply, "classId"));
				JsonObject role = cls.deepCopy();
				role.addProperty("id", store.nextId());
				role.addProperty("roleId", str(apply, "userType"));
				role.addProperty("userType", str(apply, "userType"));
				role.addProperty("userId", str(apply, "userId"));
				role.addProperty("userName", str(apply, "name"));
				role.addProperty("isClassLeader", 0);
				role.addProperty("childUserId", str(apply, "childId"));
				store.insert("roles", role);
				store.select("users", u -> str(apply, "userId").equals(str(u, "userId"))).forEach(u -> u.addProperty("userName", str(apply, "name")));
				classGroup(store, str(cls, "classId"));
			}
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_EMCHAT_CLASS_LIST, req -> {
			JsonArray list = new JsonArray();
			for (String classId : classesOf(store, req.param("emUserName", ""))) {
				list.add(groupBean(store, ChatCloud.getGroup(classGroup(store, classId)), classId));
			}
			return Reply.ok(list);
		});
		auth(s, HttpUrl.URL_EMCHAT_GROUP_LIST, req -> {
			String user = req.param("emUserName", "");
			JsonArray own = new JsonArray(), joined = new JsonArray();
			for (EMGroup g : ChatCloud.groupsOf(user)) {
				if (store.find("classGroups", "groupId", g.getGroupId()) == null) {
					(user.equals(g.getOwner()) ? own : joined).add(groupBean(store, g, null));
				}
			}
			JsonObject data = new JsonObject();
			data.add("ownerGroupList", own);
			data.add("joinGroupList", joined);
			return Reply.ok(data);
		});
		auth(s, HttpUrl.URL_EMCHAT_GROUP_ADD, req -> {
			List<String> members = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(req.param("members", "[]")).getAsJsonArray()) {
				members.add(e.getAsString());
			}
			return Reply.ok(ChatCloud.createGroup(req.param("owner", ""), req.param("groupname", ""), req.param("desc", ""), members));
		});
		auth(s, HttpUrl.URL_EMCHAT_GROUP_MEMBER_LIST, req -> {
			EMGroup g = ChatCloud.getGroup(req.param("groupId"));
			if (g == null) {
				return Reply.fail("10008", "群不存在");
			}
			JsonObject map = store.find("classGroups", "groupId", g.getGroupId());
			String classId = map == null ? null : str(map, "classId");
			JsonArray list = new JsonArray();
			for (String userId : g.getMembers()) {
				JsonObject user = store.find("users", "userId", userId);
				JsonObject m = new JsonObject();
				m.addProperty("userId", userId);
				m.addProperty("userName", user == null ? userId : str(user, "userName"));
				m.addProperty("avatarUrl", user == null ? "" : str(user, "avatarUrl"));
				m.addProperty("nickName", classId == null ? str(m, "userName") : nickName(store, classId, userId));
				list.add(m);
			}
			JsonObject data = list(list);
			data.add("groupDetail", groupBean(store, g, classId));
			return Reply.ok(data);
		});
		auth(s, HttpUrl.URL_EMCHAT_GROUP_MEMBER_ADD, req -> changeMembers(req, true));
		auth(s, HttpUrl.URL_EMCHAT_GROUP_MEMBER_DELETE, req -> changeMembers(req, false));
		auth(s, HttpUrl.URL_EMCHAT_GROUP_AVATAR_MODIFY, req -> {
			EMGroup g = ChatCloud.getGroup(req.param("groupId"));
			Req.Part file = req.parts.get("attachment");
			if (g == null || file == null) {
				return Reply.fail("10002", "请选择图片");
			}
			store.delete("groupAvatars", a -> g.getGroupId().equals(str(a, "groupId")));
			JsonObject avatar = new JsonObject();
			avatar.addProperty("groupId", g.getGroupId());
			avatar.addProperty("url", store.putFile(file.filename, file.data));
			store.insert("groupAvatars", avatar);
			return Reply.ok(groupBean(store, g, null));
		});
		// Messages the app reports: kept for the school's records and class pushes.
		for (String[] t : new String[][] {{HttpUrl.URL_EMCHAT_ADD_CHAT_MSG, "chatMessages"},
				{HttpUrl.URL_EMCHAT_MSG_PUSH, "leaveMessagePushes"}, {HttpUrl.URL_EMCHAT_OFFLINE_MESSAGE, "offlineMessages"}}) {
			auth(s, t[0], req -> {
				JsonObject record = new JsonObject();
				req.params.forEach((k, v) -> {
					if (!"token".equals(k)) record.addProperty(k, v);
				});
				store.insert(t[1], record);
				return Reply.ok(null);
			});
		}
	}

	/** Routes a URL whose answer needs a known session token. */
	private static void auth(StubServer s, String url, StubServer.Handler h) {
		s.route(url, req -> req.user() == null ? Reply.expired() : h.handle(req));
	}

	/** Deletes role record id if allowed; the user leaves the class's chat group. */
	private static Reply leaveClass(Store store, String id, java.util.function.Predicate<JsonObject> allowed) {
		JsonObject role = store.find("roles", "id", id);
		if (role == null || !allowed.test(role)) {
			return Reply.fail("10009", "无权操作该班级");
		}
		store.delete("roles", r -> id.equals(str(r, "id")));
		JsonObject map = store.find("classGroups", "classId", str(role, "classId"));
		if (map != null && ChatCloud.getGroup(str(map, "groupId")) != null) {
			ChatCloud.removeMembers(str(map, "groupId"), List.of(str(role, "userId")));
		}
		return Reply.ok(null);
	}

	/** userNameList "a,b," into or out of the group; only its owner may remove. */
	private static Reply changeMembers(Req req, boolean add) {
		EMGroup g = ChatCloud.getGroup(req.param("groupId"));
		if (g == null) {
			return Reply.fail("10008", "群不存在");
		}
		if (!add && !g.getOwner().equals(str(req.user(), "userId"))) {
			return Reply.fail("10009", "只有群主可以移除成员");
		}
		List<String> users = new ArrayList<>();
		for (String u : req.param("userNameList", "").split(",")) {
			if (!u.isEmpty()) users.add(u);
		}
		if (add) ChatCloud.addMembers(g.getGroupId(), users);
		else ChatCloud.removeMembers(g.getGroupId(), users);
		return Reply.ok(null);
	}

	/** The class's chat group id, made on first use; its members follow the class's roles. */
	static String classGroup(Store store, String classId) {
		JsonObject cls = store.find("classes", "classId", classId);
		Set<String> members = new LinkedHashSet<>();
		for (JsonObject role : store.select("roles", r -> classId.equals(str(r, "classId")))) {
			members.add(str(role, "userId"));
		}
		JsonObject map = store.find("classGroups", "classId", classId);
		if (map != null && ChatCloud.getGroup(str(map, "groupId")) != null) {
			ChatCloud.addMembers(str(map, "groupId"), members);
			return str(map, "groupId");
		}
		store.delete("classGroups", m -> classId.equals(str(m, "classId")));
		String owner = str(cls, "chargeTeacherId");
		map = new JsonObject();
		map.addProperty("classId", classId);
		map.addProperty("groupId", ChatCloud.createGroup(owner, str(cls, "className"), "", members));
		store.insert("classGroups", map);
		return str(map, "groupId");
	}

	/** The app's EMGroup bean of a group (classId set for a class's group). */
	private static JsonObject groupBean(Store store, EMGroup g, String classId) {
		JsonObject avatar = store.find("groupAvatars", "groupId", g.getGroupId());
		JsonObject bean = new JsonObject();
		bean.addProperty("groupId", g.getGroupId());
		bean.addProperty("groupname", g.getGroupName());
		bean.addProperty("owner", g.getOwner());
		bean.addProperty("groupAvatar", avatar == null ? "" : str(avatar, "url"));
		bean.addProperty("maxusers", 200);
		if (classId != null) bean.addProperty("classId", classId);
		return bean;
	}

	private static Set<String> classesOf(Store store, String userId) {
		Set<String> ids = new LinkedHashSet<>();
		for (JsonObject role : store.select("roles", r -> userId.equals(str(r, "userId")))) {
			ids.add(str(role, "classId"));
		}
		return ids;
	}

	/** A contact of a class from its role record ("3" teacher, "2" parent), keyed by the record's id. */
	private static JsonObject member(Store store, JsonObject role) {
		String userId = str(role, "userId");
		JsonObject user = store.find("users", "userId", userId);
		JsonObject m = new JsonObject();
		m.addProperty("id", role.get("id").getAsInt());
		for (String k : new String[] {"userId", "userName", "avatarUrl", "gender", "mobile", "userType"}) {
			m.addProperty(k, str(user, k));
		}
		m.addProperty("roleType", str(role, "roleId"));
		m.addProperty("nickName", nickName(store, str(role, "classId"), userId));
		m.addProperty("isClassLeader", role.has("isClassLeader") ? role.get("isClassLeader").getAsInt() : 0);
		if (role.has("teachingList")) m.add("teachingList", role.get("teachingList"));
		return m;
	}

	/** The user's nickname in the class, else the name. */
	private static String nickName(Store store, String classId, String userId) {
		for (JsonObject n : store.select("nickNames", o -> classId.equals(str(o, "classId")) && userId.equals(str(o, "userId")))) {
			return str(n, "nickName");
		}
		JsonObject user = store.find("users", "userId", userId);
		return user == null ? userId : str(user, "userName");
	}

	private static String roleName(String roleId) {
		return "3".equals(roleId) ? "老师" : "2".equals(roleId) ? "家长" : "学生";
	}

	private static JsonObject list(JsonArray items) {
		JsonObject data = new JsonObject();
		data.add("list", items);
		return data;
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
