// Stand-in for the circle module's server, the screens' side (cc.velroro.circle ui, group, share):
// remarks, the block list, user search, profile edits and portraits, albums, verification codes,
// passwords and the module's own login, circles (types, labels, create, detail, join, settings,
// members, search) and chat groups, kept in the Store (seed-circle.json, CcHandlers' tables) and
// read back. Replies are the module's {"result", "text", ...} objects.
package stub.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import stub.server.Req;
import stub.server.Store;
import stub.server.StubServer;

public final class CircleHandlers {
	static final String REMARKS = "cc_remarks";
	static final String PHOTOS = "cc_photos";
	static final String CODES = "cc_codes";
	static final String TYPES = "cc_circle_types";
	static final String APPLIES = "cc_circle_applies";
	static final String REPORTS = "cc_circle_reports";
	static final String GROUPS = "cc_groups";
	static final String SHARES = "cc_share_points";
	/** The module's own accounts: user id, number and password (the app's login gives it "123"). */
	static final String ACCOUNTS = "cc_accounts";
	/** How many members a circle takes. */
	static final int MAX_MEMBERS = 500;

	private CircleHandlers() {
	}

	public static void register(StubServer s) {
		contacts(s);
		albums(s);
		account(s);
		login(s);
		circles(s);
		groups(s);
	}

	private static void contacts(StubServer s) {
		s.route("/Application/social/remark.do", req -> {
			JsonObject b = body(req);
			String uid = str(b, "userid"), buddy = str(b, "buddyid");
			if (user(req.store, buddy) == null) {
				return CcHandlers.failed("用户不存在");
			}
			req.store.delete(REMARKS, r -> uid.equals(str(r, "userid")) && buddy.equals(str(r, "buddyid")));
			req.store.insert(REMARKS, pick(b, "userid", "buddyid", "remark"));
			return CcHandlers.ok();
		});
		s.route("/Application/social/getblacklist.do", req -> {
			String uid = str(body(req), "userid");
			JsonArray list = new JsonArray();
			for (JsonObject b : req.store.select(CcHandlers.BLACKLIST, b -> uid.equals(str(b, "userid")))) {
				JsonObject u = user(req.store, str(b, "blackuserid"));
				if (u != null) {
					list.add(CcHandlers.profile(u));
				}
			}
			return CcHandlers.ok("blacklist", list);
		});
		s.route("/Application/social/searchuser.do", req -> {
			String key = str(body(req), "keyword");
			JsonArray list = new JsonArray();
			for (JsonObject u : req.store.select("users", u -> !key.isEmpty()
					&& (key.equals(str(u, "userId")) || key.equals(str(u, "mobile")) || str(u, "userName").contains(key)))) {
				list.add(CcHandlers.profile(u));
			}
			return list.size() == 0 ? CcHandlers.failed("没有找到用户") : CcHandlers.ok("info_list", list);
		});
		s.route("/Auth/share/getrecommenduserlist.do", req -> {
			JsonObject b = body(req);
			String uid = str(b, "userid");
			if (user(req.store, uid) == null) {
				return CcHandlers.failed("用户不存在");
			}
			int size = Math.max(1, b.has("pagesize") ? b.get("pagesize").getAsInt() : 15);
			int page = Math.max(1, b.has("pagenumber") ? b.get("pagenumber").getAsInt() : 1);
			List<JsonObject> others = req.store.select("users", u -> !uid.equals(str(u, "userId")) && !str(u, "mobile").isEmpty());
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(others.size(), page * size); i++) {
				JsonObject p = CcHandlers.profile(others.get(i));
				p.addProperty("createtime", System.currentTimeMillis());
				list.add(p);
			}
			return CcHandlers.ok("userlist", list);
		});
		s.route("/Auth/share/sendsharepoints.do", req -> {
			req.store.insert(SHARES, body(req));
			return CcHandlers.ok();
		});
		s.route("/Auth/social/edituserinfo.do", req -> {
			JsonObject b = body(req);
			JsonObject u = user(req.store, str(b, "userid"));
			if (u == null) {
				return CcHandlers.failed("用户不存在");
			}
			String field = str(b, "filed_name"), value = str(b, "filed_value");
			if ("gender".equals(field)) {
				u.addProperty("gender", "male".equals(value) ? "1" : "2");
			} else if ("name".equals(field)) {
				u.addProperty("userName", value);
			} else if ("profession".equals(field) && value.contains("##")) { // "<type id>##<name>"
				u.addProperty("professiontype", value.substring(0, value.indexOf("##")));
				u.addProperty("profession", value.substring(value.indexOf("##") + 2));
			} else {
				u.addProperty(field, value);
			}
			return CcHandlers.ok();
		});
		s.route("/Application/social/getprofession.do", req -> CcHandlers.ok("profession_list", req.store.table("cc_professions")));
		s.route("/Auth/social/setportrait.do", req -> {
			JsonObject b = body(req);
			JsonObject u = user(req.store, str(b, "userid"));
			Req.Part icon = req.parts.get("icon");
			if (u == null || icon == null) {
				return CcHandlers.failed("没有头像");
			}
			String url = fileUrl(req, icon);
			u.addProperty("avatarUrl", url);
			JsonObject a = CcHandlers.ok();
			a.addProperty("iconurl", url);
			a.addProperty("smalliconurl", url);
			return a;
		});
	}

	private static void albums(StubServer s) {
		s.route("/Application/album/getalbum.do", req -> {
			String owner = albumOwner(body(req));
			JsonArray list = new JsonArray();
			for (JsonObject p : req.store.select(PHOTOS, p -> owner.equals(str(p, "owner")))) {
				list.add(p);
			}
			JsonObject a = CcHandlers.ok("photo_list", list);
			a.addProperty("albumid", "A" + owner);
			return a;
		});
		s.route("/Auth/album/addphoto.do", req -> {
			JsonObject b = body(req);
			Req.Part icon = req.parts.get("icon");
			if (icon == null || user(req.store, str(b, "userid")) == null) {
				return CcHandlers.failed("没有照片");
			}
			String owner = str(b, "circle_id").isEmpty() ? str(b, "userid") : str(b, "circle_id");
			JsonObject p = new JsonObject();
			p.addProperty("photo_id", req.store.nextId());
			p.addProperty("owner", owner);
			p.addProperty("photo_url", fileUrl(req, icon));
			p.addProperty("small_photo_url", p.get("photo_url").getAsString());
			p.addProperty("create_time", System.currentTimeMillis());
			p.addProperty("description", str(b, "description"));
			p.addProperty("uploaduserid", str(b, "userid"));
			p.addProperty("privates", 0);
			req.store.insert(PHOTOS, p);
			JsonObject a = CcHandlers.ok();
			for (String k : new String[] { "photo_id", "photo_url", "small_photo_url", "create_time", "description" }) {
				a.add(k, p.get(k));
			}
			a.addProperty("ablumid", "A" + owner);
			return a;
		});
		s.route("/Application/album/deletephoto.do", req -> {
			JsonObject b = body(req);
			String uid = str(b, "userid");
			List<String> ids = List.of(str(b, "photo_id_list").split(","));
			int n = req.store.delete(PHOTOS, p -> ids.contains(str(p, "photo_id"))
					&& (uid.equals(str(p, "uploaduserid")) || uid.equals(str(p, "owner"))));
			return n > 0 ? CcHandlers.ok() : CcHandlers.failed("照片不存在");
		});
	}

	/** A user's album belongs to the user, a circle's to the circle (select_type "1"). */
	private static String albumOwner(JsonObject b) {
		if ("1".equals(str(b, "select_type")) && !str(b, "circle_id").isEmpty()) {
			return str(b, "circle_id");
		}
		return str(b, "select_userid").isEmpty() ? str(b, "userid") : str(b, "select_userid");
	}

	private static void account(StubServer s) {
		s.route("/Auth/account/getverificationcode.do", req -> {
			JsonObject b = body(req);
			String phone = phone(str(b, "telnumber"));
			boolean known = req.store.find("users", "mobile", phone) != null;
			if ("register".equals(str(b, "reason")) == known) {
				return CcHandlers.failed(known ? "该手机号已注册" : "该手机号未注册");
			}
			req.store.delete(CODES, c -> phone.equals(str(c, "phone")));
			JsonObject code = new JsonObject();
			code.addProperty("phone", phone);
			code.addProperty("code", String.valueOf(100000 + Math.abs(phone.hashCode() + System.nanoTime()) % 900000));
			req.store.insert(CODES, code);
			JsonObject a = CcHandlers.ok();
			a.addProperty("type", str(b, "type"));
			return a;
		});
		s.route("/Application/account/checkverificationcode.do", req -> {
			JsonObject b = body(req);
			String phone = phone(str(b, "telnumber"));
			JsonObject code = req.store.find(CODES, "phone", phone);
			return code != null && str(code, "code").equals(str(b, "authcode")) ? CcHandlers.ok()
					: CcHandlers.failed("验证码错误");
		});
		s.route("/Application/account/setpassword.do", req -> {
			JsonObject b = body(req);
			String phone = phone(str(b, "telnumber"));
			if (req.store.find(CODES, "phone", phone) == null) {
				return CcHandlers.failed("手机号未验证");
			}
			JsonObject u = req.store.find("users", "mobile", phone);
			if (u == null) {
				u = new JsonObject();
				u.addProperty("userId", req.store.nextId());
				u.addProperty("account", phone);
				u.addProperty("mobile", phone);
				u.addProperty("userName", str(b, "name").isEmpty() ? phone : str(b, "name"));
				u.addProperty("gender", "male".equals(str(b, "gender")) ? "1" : "2");
				u.addProperty("avatarUrl", "");
				req.store.insert("users", u);
			}
			String uid = str(u, "userId");
			req.store.delete(ACCOUNTS, a -> uid.equals(str(a, "userid")));
			JsonObject account = new JsonObject();
			account.addProperty("userid", uid);
			account.addProperty("number", phone);
			account.addProperty("pwd", str(b, "pwd"));
			req.store.insert(ACCOUNTS, account);
			req.store.delete(CODES, c -> phone.equals(str(c, "phone")));
			JsonObject a = CcHandlers.ok();
			a.addProperty("userid", uid);
			return a;
		});
		s.route("/Auth/account/resetpassword.do", req -> {
			JsonObject b = body(req);
			String number = phone(str(b, "telnumber"));
			List<JsonObject> found = req.store.select(ACCOUNTS, a -> number.equals(str(a, "number")) || number.equals(str(a, "userid")));
			if (found.isEmpty() || !str(found.get(0), "pwd").equals(str(b, "curpwd"))) {
				return CcHandlers.failed("密码错误");
			}
			found.get(0).addProperty("pwd", str(b, "newpwd"));
			return CcHandlers.ok();
		});
	}

	/** The module's own login (after registering or finding the password): number and md5(md5(password)). */
	private static void login(StubServer s) {
		s.route("/Auth/account/confirmInfo.do", req -> {
			JsonObject b = body(req);
			String number = phone(str(b, "telnumber"));
			JsonObject account = req.store.find(ACCOUNTS, "number", number);
			JsonObject u = account == null ? null : user(req.store, str(account, "userid"));
			if (u == null || !ClassCircleHandlers.md5(ClassCircleHandlers.md5(str(account, "pwd"))).equals(str(b, "pwd"))) {
				return CcHandlers.failed("手机号或密码错误");
			}
			JsonObject a = CcHandlers.ok();
			for (Map.Entry<String, JsonElement> e : CcHandlers.profile(u).entrySet()) {
				a.add(e.getKey(), e.getValue());
			}
			a.addProperty("telnumber", str(a, "region") + number); // the module's user numbers start with the code
			return a;
		});
	}

	/** The local number of "86|138..." or "86138..." (the user's mobile as stored). */
	private static String phone(String tel) {
		String t = tel.contains("|") ? tel.substring(tel.indexOf('|') + 1) : tel;
		return t.length() > 11 && t.startsWith("86") ? t.substring(2) : t;
	}

	private static void circles(StubServer s) {
		s.route("/Application/circle/getcircletype.do", req -> CcHandlers.ok("typelist", req.store.table(TYPES)));
		s.route("/Application/circle/getrecommendedlabel.do", req -> {
			JsonArray labels = new JsonArray();
			for (JsonElement t : req.store.table(TYPES)) {
				labels.addAll(t.getAsJsonObject().getAsJsonArray("lablelist"));
			}
			return CcHandlers.ok("labellist", labels);
		});
		s.route("/Application/circle/createcircle.do", req -> {
			JsonObject b = body(req);
			String uid = str(b, "userid");
			if (user(req.store, uid) == null || str(b, "circle_name").isEmpty()) {
				return CcHandlers.failed("无法创建圈子");
			}
			JsonObject c = pick(b, "circle_name", "description", "website", "location_name", "latitude", "longitude");
			c.addProperty("circle_id", req.store.nextId());
			c.addProperty("userid", uid);
			c.addProperty("type_id", str(b, "type"));
			JsonObject type = req.store.find(TYPES, "id", str(b, "type"));
			c.addProperty("type", type == null ? "" : str(type, "name"));
			c.add("sys_lable", labels(req.store, str(b, "sys_lable")));
			c.addProperty("user_lable", str(b, "user_lable"));
			JsonArray members = new JsonArray();
			members.add(uid);
			c.add("member", members);
			req.store.insert(CcHandlers.CIRCLES, c);
			return CcHandlers.ok("circle_data", circleOut(req.store, c));
		});
		s.route("/Application/circle/getcircleinfo.do", req -> {
			JsonObject c = circle(req);
			if (c == null) {
				return CcHandlers.failed("圈子不存在");
			}
			JsonObject a = circleOut(req.store, c);
			a.addProperty("maxcount_flag", c.getAsJsonArray("member").size() < MAX_MEMBERS ? 1 : 0);
			a.addProperty("result", "success");
			a.addProperty("text", "");
			return a;
		});
		s.route("/Application/circle/searchcircle.do", req -> {
			JsonObject b = body(req);
			String uid = str(b, "userid"), text = str(b, "text"), type = str(b, "type"), label = str(b, "lable");
			JsonArray list = new JsonArray();
			for (JsonObject c : req.store.select(CcHandlers.CIRCLES, c -> !text.isEmpty() && str(c, "circle_name").contains(text)
					|| !type.isEmpty() && !type.startsWith("-") && type.equals(str(c, "type_id"))
					|| !label.isEmpty() && c.has("sys_lable") && c.get("sys_lable").toString().contains("\"" + label + "\""))) {
				JsonObject full = circleOut(req.store, c), item = pick(full, "circle_id", "circle_name", "iconurl",
						"smalliconurl", "location_visible", "member_visible");
				item.addProperty("is_member", c.getAsJsonArray("member").toString().contains("\"" + uid + "\""));
				item.addProperty("male_sum", full.get("male_sum").getAsString());
				item.addProperty("female_sum", full.get("female_sum").getAsString());
				StringBuilder labels = new StringBuilder();
				for (JsonElement l : c.has("sys_lable") ? c.getAsJsonArray("sys_lable") : new JsonArray()) {
					labels.append(labels.length() > 0 ? "##" : "").append(str(l.getAsJsonObject(), "name"));
				}
				item.addProperty("circle_lable", labels.toString());
				item.addProperty("distance", "");
				list.add(item);
			}
			return CcHandlers.ok("circlelist", list);
		});
		s.route("/Application/circle/applyaddcircle.do", req -> {
			JsonObject b = body(req);
			if (circle(req) == null) {
				return CcHandlers.failed("圈子不存在");
			}
			req.store.insert(APPLIES, pick(b, "circle_id", "sender", "senderName", "receiver", "message"));
			return CcHandlers.ok();
		});
		s.route("/Application/circle/setcircleinfo.do", req -> {
			JsonObject b = body(req);
			JsonObject c = circle(req);
			if (c == null || !str(c, "userid").equals(str(b, "userid"))) {
				return CcHandlers.failed("您不是该圈子的创建者");
			}
			for (String k : new String[] { "circle_name", "website", "description", "user_lable" }) {
				if (b.has(k) && !b.get(k).isJsonNull()) {
					c.add(k, b.get(k));
				}
			}
			if (b.has("sys_lable")) {
				c.add("sys_lable", labels(req.store, str(b, "sys_lable")));
			}
			return CcHandlers.ok();
		});
		s.route("/Application/circle/circleprivacy.do", req -> {
			JsonObject b = body(req);
			JsonObject c = circle(req);
			if (c == null) {
				return CcHandlers.failed("圈子不存在");
			}
			for (String k : new String[] { "invite_permit", "photo_permit" }) {
				if (b.has(k)) {
					c.add(k, b.get(k));
				}
			}
			JsonObject a = CcHandlers.ok();
			a.addProperty("invite_permit", c.has("invite_permit") ? c.get("invite_permit").getAsInt() : 1);
			a.addProperty("photo_permit", c.has("photo_permit") ? c.get("photo_permit").getAsInt() : 1);
			return a;
		});
		s.route("/Application/circle/visible.do", req -> {
			JsonObject b = body(req);
			JsonObject c = circle(req);
			if (c == null) {
				return CcHandlers.failed("圈子不存在");
			}
			c.add("M".equals(str(b, "module")) ? "member_visible" : "location_visible", b.get("visible"));
			return CcHandlers.ok();
		});
		s.route("/Application/circle/setcirclenotification.do", req -> {
			JsonObject b = body(req);
			String uid = str(b, "userid"), cid = str(b, "circle_id");
			req.store.delete("cc_circle_notify", n -> uid.equals(str(n, "userid")) && cid.equals(str(n, "circle_id")));
			req.store.insert("cc_circle_notify", pick(b, "userid", "circle_id", "notific_flag"));
			return CcHandlers.ok();
		});
		s.route("/Application/circle/reportcircle.do", req -> {
			if (circle(req) == null) {
				return CcHandlers.failed("圈子不存在");
			}
			req.store.insert(REPORTS, pick(body(req), "userid", "circle_id", "reason"));
			return CcHandlers.ok();
		});
	}

	/**
	 * A circle as the screens read it; one without a portrait has empty portrait urls, and its
	 * place and members are visible until the founder hides them (the app's own defaults).
	 */
	private static JsonObject circleOut(Store store, JsonObject c) {
		JsonObject out = CcHandlers.circle(store, c);
		for (String k : new String[] { "iconurl", "smalliconurl" }) {
			if (!out.has(k)) {
				out.addProperty(k, "");
			}
		}
		for (String k : new String[] { "location_visible", "member_visible" }) {
			if (!out.has(k)) {
				out.addProperty(k, 1);
			}
		}
		return out;
	}

	private static JsonObject circle(Req req) {
		return req.store.find(CcHandlers.CIRCLES, "circle_id", str(body(req), "circle_id"));
	}

	/** "1##3" as [{id, name}] from the circle types' labels. */
	private static JsonArray labels(Store store, String ids) {
		JsonArray out = new JsonArray();
		for (String id : ids.split("##")) {
			for (JsonElement t : store.table(TYPES)) {
				for (JsonElement l : t.getAsJsonObject().getAsJsonArray("lablelist")) {
					if (str(l.getAsJsonObject(), "id").equals(id)) {
						out.add(l);
					}
				}
			}
		}
		return out;
	}

	private static void groups(StubServer s) {
		s.route("/Application/group/confgroupdata.do", req -> {
			JsonObject b = body(req);
			String op = str(b, "oper_type");
			JsonObject ctx = b.getAsJsonArray("context").get(0).getAsJsonObject();
			String uid = str(ctx, "userid");
			if ("query".equals(op)) {
				JsonArray wanted = ctx.has("group_id") ? ctx.getAsJsonArray("group_id") : null;
				JsonArray list = new JsonArray();
				for (JsonObject g : req.store.select(GROUPS, g -> memberIds(g).contains("\"" + uid + "\""))) {
					if (wanted == null || wanted.toString().contains("\"" + str(g, "group_id") + "\"")) {
						list.add(g);
					}
				}
				return CcHandlers.ok("group_list", list);
			}
			String gid = str(ctx, "group_id");
			if ("delete".equals(op)) {
				int n = req.store.delete(GROUPS, g -> gid.equals(str(g, "group_id")) && uid.equals(str(g, "founder")));
				n += req.store.delete(CcHandlers.CIRCLES, c -> gid.equals(str(c, "circle_id")) && uid.equals(str(c, "userid")));
				return n > 0 ? CcHandlers.ok() : CcHandlers.failed("只有创建者可以解散");
			}
			JsonObject g = req.store.find(GROUPS, "group_id", gid);
			if ("add".equals(op) && g == null) {
				g = pick(ctx, "group_id", "group_name", "group_type", "grant", "active");
				g.addProperty("founder", uid);
				g.add("member", ctx.has("member") ? ctx.get("member") : new JsonArray());
				if (!memberIds(g).contains("\"" + uid + "\"")) {
					g.getAsJsonArray("member").add(member(req.store, uid));
				}
				req.store.insert(GROUPS, g);
			} else if ("update".equals(op) && g != null && uid.equals(str(g, "founder"))) {
				for (String k : new String[] { "group_name", "group_type", "grant" }) {
					g.add(k, ctx.get(k));
				}
			} else {
				return CcHandlers.failed("add".equals(op) ? "该群已存在" : "无法修改该群");
			}
			g.addProperty("update_time", String.valueOf(System.currentTimeMillis()));
			return groupAnswer(g);
		});
		s.route("/Application/group/addmember.do", req -> {
			JsonObject b = body(req);
			JsonArray members = members(req.store, str(b, "group_id"));
			if (members == null) {
				return CcHandlers.failed("群组不存在");
			}
			for (JsonElement m : b.getAsJsonArray("member")) {
				String id = str(m.getAsJsonObject(), "id");
				if (!members.toString().contains("\"" + id + "\"")) {
					members.add("circle".equals(str(b, "type")) ? new com.google.gson.JsonPrimitive(id) : m);
				}
			}
			return CcHandlers.ok();
		});
		s.route("/Application/group/deletemember.do", req -> {
			JsonObject b = body(req);
			JsonArray members = members(req.store, str(b, "group_id"));
			if (members == null) {
				return CcHandlers.failed("群组不存在");
			}
			List<String> gone = List.of(str(b, "delete_userlist").split(","));
			for (int i = members.size() - 1; i >= 0; i--) {
				JsonElement m = members.get(i);
				String id = m.isJsonObject() ? str(m.getAsJsonObject(), "id") : m.getAsString();
				if (gone.contains(id)) {
					members.remove(i);
				}
			}
			return CcHandlers.ok();
		});
		s.route("/Application/group/setnickname.do", req -> {
			JsonObject b = body(req);
			JsonObject g = req.store.find(GROUPS, "group_id", str(b, "group_id"));
			if (g == null) {
				return CcHandlers.failed("群组不存在");
			}
			for (JsonElement m : g.getAsJsonArray("member")) {
				if (str(m.getAsJsonObject(), "id").equals(str(b, "userid"))) {
					m.getAsJsonObject().addProperty("name", str(b, "nick_name"));
					return CcHandlers.ok();
				}
			}
			return CcHandlers.failed("您不是群成员");
		});
		s.route("/Application/group/updatesetting.do", req -> {
			JsonObject b = body(req);
			JsonObject g = req.store.find(GROUPS, "group_id", str(b, "group_id"));
			if (g == null || !str(g, "founder").equals(str(b, "userid"))) {
				return CcHandlers.failed("无法修改该群");
			}
			for (String k : new String[] { "group_name", "group_type", "grant" }) {
				g.add(k, b.get(k));
			}
			g.addProperty("update_time", String.valueOf(System.currentTimeMillis()));
			return groupAnswer(g);
		});
		StubServer.Handler icon = req -> {
			JsonObject b = body(req);
			String gid = str(b, "groupid");
			JsonObject g = req.store.find(GROUPS, "group_id", gid);
			if (g == null) {
				g = req.store.find(CcHandlers.CIRCLES, "circle_id", gid);
			}
			Req.Part file = req.parts.get("icon");
			if (g == null || file == null) {
				return CcHandlers.failed("群组不存在");
			}
			String url = fileUrl(req, file);
			g.addProperty("iconurl", url);
			g.addProperty("smalliconurl", url);
			JsonObject a = CcHandlers.ok();
			a.addProperty("iconurl", url);
			a.addProperty("smalliconurl", url);
			return a;
		};
		s.route("/Auth/group/updategroupicon.do", icon);
		s.route("/Auth/group/setgroupicon.do", icon);
	}

	/** The members of a chat group ([{id, phone, name}]) or of a circle ([ids]); null when neither. */
	private static JsonArray members(Store store, String id) {
		JsonObject g = store.find(GROUPS, "group_id", id);
		if (g != null) {
			return g.getAsJsonArray("member");
		}
		JsonObject c = store.find(CcHandlers.CIRCLES, "circle_id", id);
		return c == null ? null : c.getAsJsonArray("member");
	}

	private static String memberIds(JsonObject g) {
		StringBuilder ids = new StringBuilder();
		for (JsonElement m : g.getAsJsonArray("member")) {
			ids.append('"').append(str(m.getAsJsonObject(), "id")).append('"');
		}
		return ids.toString();
	}

	private static JsonObject member(Store store, String uid) {
		JsonObject u = user(store, uid);
		JsonObject m = new JsonObject();
		m.addProperty("id", uid);
		m.addProperty("phone", u == null ? "" : str(u, "mobile"));
		m.addProperty("name", u == null ? "" : str(u, "userName"));
		return m;
	}

	private static JsonObject groupAnswer(JsonObject g) {
		JsonObject a = CcHandlers.ok("group", g);
		a.addProperty("update_time", str(g, "update_time"));
		return a;
	}

	/** The request's fields: the JSON body, or the JSON of a multipart "param" part, or the form. */
	static JsonObject body(Req req) {
		if (req.json != null) {
			return req.json;
		}
		Req.Part part = req.parts.get("param");
		String param = part == null ? req.param("param") : part.text();
		if (param != null && param.trim().startsWith("{")) {
			return JsonParser.parseString(param).getAsJsonObject();
		}
		JsonObject o = new JsonObject();
		req.params.forEach(o::addProperty);
		return o;
	}

	private static String fileUrl(Req req, Req.Part part) {
		return req.store.putFile(part.filename == null ? "upload.jpg" : part.filename, part.data);
	}

	private static JsonObject user(Store store, String id) {
		return store.find("users", "userId", id);
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (from.has(k)) {
				o.add(k, from.get(k));
			}
		}
		return o;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
