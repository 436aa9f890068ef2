// Stand-in for the class circle's server (/CCMCircle/moments/*.do and /CCMCircle/social/*.do): posts,
// photos, covers, comments and likes kept in the Store and read back; each request is a multipart
// "param" part (the JSON, signed with userid#pwd#TimeStamp) plus "media" parts for photos.
package stub.server.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.server.Req;
import stub.server.Store;
import stub.server.StubServer;

public final class ClassCircleHandlers {
	static final String MOMENTS = "circle_moments";
	static final String COMMENTS = "circle_comments";
	static final String LAUDS = "circle_lauds";
	static final String COVERS = "circle_covers";
	/** When each user last read the list of comments and likes on their posts. */
	static final String READS = "circle_reads";
	static final int PAGE = 20;
	private static final String M = "/CCMCircle/moments/";

	private interface Action {
		JsonObject answer(Req req, JsonObject p, String uid) throws Exception;
	}

	private ClassCircleHandlers() {
	}

	public static void register(StubServer s) {
		signed(s, "loadFC.do", (r, p, uid) -> page(r.store, p, uid, m -> visible(r.store, m, uid)));
		signed(s, "personalPulish.do", (r, p, uid) -> page(r.store, p, uid,
				m -> str(m, "userid").equals(str(p, "targetUserid")) && visible(r.store, m, uid)));
		signed(s, "msgDetail.do", ClassCircleHandlers::msgDetail);
		signed(s, "publish.do", ClassCircleHandlers::publish);
		signed(s, "postMedia.do", ClassCircleHandlers::postMedia);
		signed(s, "getCover.do", (r, p, uid) -> {
			JsonObject cover = r.store.find(COVERS, "userid", str(p, "targetUserid"));
			JsonObject a = ok();
			if (cover != null) {
				a.add("imgurl", cover.get("imgurl"));
			}
			return a;
		});
		signed(s, "comment.do", (r, p, uid) -> comment(r.store, p, uid, false));
		signed(s, "replyComment.do", (r, p, uid) -> comment(r.store, p, uid, true));
		signed(s, "delComment.do", ClassCircleHandlers::delComment);
		signed(s, "laud.do", ClassCircleHandlers::laud);
		signed(s, "delLaud.do", (r, p, uid) -> r.store.delete(LAUDS,
				l -> str(l, "laudid").equals(str(p, "laudid")) && str(l, "userid").equals(uid)) > 0
				? ok() : failed("404", "赞不存在"));
		signed(s, "deleteMsg.do", ClassCircleHandlers::deleteMsg);
		signed(s, "inquiryNewComments.do", ClassCircleHandlers::newComments);
		signed(s, "communicationlist.do", ClassCircleHandlers::communicationList);
		s.route("/CCMCircle/social/getusericonandname.do", req -> {
			JsonArray list = new JsonArray();
			for (String id : str(param(req), "requestid").split(",")) {
				JsonObject user = req.store.find("users", "userId", id.trim());
				if (user != null) {
					list.add(person(user));
				}
			}
			JsonObject a = ok();
			a.add("info_list", list);
			return a;
		});
	}

	/** Routes an action that needs a known user and a request signed with that user's pwd. */
	private static void signed(StubServer s, String action, Action a) {
		s.route(M + action, req -> {
			JsonObject p = param(req);
			String uid = str(p, "userid");
			String sign = md5(uid + "#" + str(p, "pwd") + "#" + str(p, "TimeStamp"));
			if (req.store.find("users", "userId", uid) == null || !sign.equalsIgnoreCase(str(p, "Signature"))) {
				return failed("401", "签名错误");
			}
			return a.answer(req, p, uid);
		});
	}

	/** The request's JSON: the multipart "param" part, else the body. */
	static JsonObject param(Req req) {
		Req.Part part = req.parts.get("param");
		if (part != null) {
			return JsonParser.parseString(part.text()).getAsJsonObject();
		}
		return req.json != null ? req.json : new JsonObject();
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "success");
		o.addProperty("errno", "0");
		o.addProperty("text", "");
		return o;
	}

	static JsonObject failed(String errno, String text) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "failed");
		o.addProperty("errno", errno);
		o.addProperty("text", text);
		return o;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static long num(JsonObject o, String key) {
		String v = str(o, key);
		return v.isEmpty() ? 0 : Long.parseLong(v);
	}

	static JsonArray arr(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static JsonObject person(JsonObject user) {
		JsonObject o = new JsonObject();
		o.addProperty("userid", str(user, "userId"));
		o.addProperty("name", str(user, "userName"));
		if (!str(user, "avatarUrl").isEmpty()) {
			o.addProperty("iconurl", str(user, "avatarUrl"));
		}
		return o;
	}

	/** The classes a user belongs to (roles: teacher or parent; or as student) and his circles. */
	static Set<String> circlesOf(Store store, String uid) {
		Set<String> ids = new HashSet<>();
		for (JsonObject c : store.select("cc_circles", c -> arr(c, "member").contains(new JsonPrimitive(uid)))) {
			ids.add(str(c, "circle_id"));
		}
		for (String table : new String[] {"roles", "students"}) {
			for (JsonObject o : store.select(table, r -> str(r, "userId").equals(uid))) {
				ids.add(str(o, "classId"));
			}
		}
		return ids;
	}

	/** Own posts; "1" only self; "2" the listed circles; else everyone sharing a circle with the author. */
	static boolean visible(Store store, JsonObject m, String uid) {
		String author = str(m, "userid");
		if (author.equals(uid)) {
			return true;
		}
		Set<String> mine = circlesOf(store, uid);
		switch (str(m, "visible_type")) {
		case "1":
			return false;
		case "2":
			for (JsonElement c : arr(m, "circleid")) {
				if (mine.contains(c.getAsString())) {
					return true;
				}
			}
			return false;
		default:
			mine.retainAll(circlesOf(store, author));
			return !mine.isEmpty();
		}
	}

	/**
	 * A page of posts newest first, from msgts down (optype "1" sends the time of the request, "0"
	 * the last post shown, which comes again: the app drops the local posts of the page's span
	 * that the answer lacks).
	 */
	private static JsonObject page(Store store, JsonObject p, String uid, java.util.function.Predicate<JsonObject> which) {
		long ts = num(p, "msgts");
		List<JsonObject> found = store.select(MOMENTS, m -> num(m, "msgts") <= ts && which.test(m));
		found.sort(Comparator.comparingLong((JsonObject m) -> num(m, "msgts")).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject m : found.subList(0, Math.min(PAGE, found.size()))) {
			list.add(moment(store, m));
		}
		JsonObject a = ok();
		a.addProperty("isintrup", found.size() > PAGE ? "1" : "0");
		a.add("msgList", list);
		return a;
	}

	/** A post as the app reads it, with its photos, likes and comments. */
	static JsonObject moment(Store store, JsonObject m) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"msgid", "msgts", "msgtype", "userid", "name", "smalliconurl", "text", "title",
				"shareurl", "location_name", "latitude", "longitude", "pageview"}) {
			if (m.has(k)) {
				o.add(k, m.get(k));
			}
		}
		o.addProperty("visible_type", Integer.parseInt(str(m, "visible_type").isEmpty() ? "0" : str(m, "visible_type")));
		List<String> circles = new ArrayList<>();
		arr(m, "circleid").forEach(c -> circles.add(c.getAsString()));
		o.addProperty("visible_circleidlist", String.join(",", circles));
		JsonArray pics = new JsonArray();
		for (JsonElement e : arr(m, "media")) {
			JsonObject pic = new JsonObject();
			pic.add("index", e.getAsJsonObject().get("index"));
			pic.add("picurl", e.getAsJsonObject().get("mediaUrl"));
			pic.add("picsmallurl", e.getAsJsonObject().get("mediaSmallUrl"));
			pics.add(pic);
		}
		o.add("picList", pics);
		String id = str(m, "msgid");
		o.add("laudList", byTime(store.select(LAUDS, l -> str(l, "msgid").equals(id))));
		o.add("commentList", byTime(store.select(COMMENTS, c -> str(c, "msgid").equals(id))));
		return o;
	}

	private static JsonArray byTime(List<JsonObject> rows) {
		rows.sort(Comparator.comparingLong(r -> num(r, "cmtts")));
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return a;
	}

	/** A post readable by the user, or null. */
	private static JsonObject post(Store store, JsonObject p, String uid) {
		JsonObject m = store.find(MOMENTS, "msgid", str(p, "msgid"));
		return m != null && visible(store, m, uid) ? m : null;
	}

	private static JsonObject msgDetail(Req r, JsonObject p, String uid) {
		JsonObject m = post(r.store, p, uid);
		if (m == null) {
			return failed("404", "动态不存在");
		}
		if (!str(m, "userid").equals(uid)) {
			m.addProperty("pageview", num(m, "pageview") + 1);
		}
		JsonObject a = ok();
		a.add("msgDetail", moment(r.store, m));
		return a;
	}

	private static JsonObject publish(Req r, JsonObject p, String uid) {
		JsonObject m = new JsonObject();
		m.addProperty("msgid", r.store.nextId());
		m.addProperty("msgts", System.currentTimeMillis());
		m.addProperty("userid", uid);
		m.addProperty("name", str(p, "name").isEmpty() ? str(r.store.find("users", "userId", uid), "userName")
				: str(p, "name"));
		for (String k : new String[] {"msgtype", "text", "smalliconurl", "title", "shareurl", "location_name",
				"latitude", "longitude", "visible_type"}) {
			if (p.has(k)) {
				m.add(k, p.get(k));
			}
		}
		m.addProperty("pageview", 0);
		JsonObject scope = p.has("visible_scope") ? p.getAsJsonObject("visible_scope") : new JsonObject();
		m.add("circleid", scope.has("circleid") ? scope.get("circleid") : new JsonArray());
		m.add("media", p.has("media_ids") ? p.get("media_ids") : new JsonArray());
		r.store.insert(MOMENTS, m);
		JsonObject a = ok();
		a.add("msgid", m.get("msgid"));
		a.add("msgts", m.get("msgts"));
		return a;
	}

	/** Keeps the uploaded photos; buztype "0" makes the first one the user's cover. */
	private static JsonObject postMedia(Req r, JsonObject p, String uid) {
		JsonArray list = new JsonArray();
		for (Req.Part part : r.partList) {
			if ("media".equals(part.name)) {
				String url = r.store.putFile(part.filename == null ? "photo.jpg" : part.filename, part.data);
				JsonObject media = new JsonObject();
				media.addProperty("index", list.size());
				media.addProperty("mediaUrl", url);
				media.addProperty("mediaSmallUrl", url);
				list.add(media);
			}
		}
		if (list.size() == 0) {
			return failed("400", "没有图片");
		}
		if ("0".equals(str(p, "buztype"))) {
			r.store.delete(COVERS, c -> str(c, "userid").equals(uid));
			JsonObject cover = new JsonObject();
			cover.addProperty("userid", uid);
			cover.add("imgurl", list.get(0).getAsJsonObject().get("mediaUrl"));
			r.store.insert(COVERS, cover);
		}
		JsonObject a = ok();
		a.add("mediaList", list);
		return a;
	}

	private static JsonObject comment(Store store, JsonObject p, String uid, boolean reply) {
		if (post(store, p, uid) == null) {
			return failed("404", "动态不存在");
		}
		JsonObject c = new JsonObject();
		c.addProperty("commentid", store.nextId());
		c.addProperty("msgid", str(p, "msgid"));
		c.addProperty("userid", uid);
		c.addProperty("name", str(p, "name"));
		c.addProperty("smalliconurl", str(p, "smalliconurl"));
		c.addProperty("text", str(p, "text"));
		c.addProperty("cmtts", System.currentTimeMillis());
		if (reply) {
			for (String k : new String[] {"replycommentid", "replyuserid", "replyname"}) {
				c.addProperty(k, str(p, k));
			}
		}
		store.insert(COMMENTS, c);
		JsonObject a = ok();
		a.add("commentid", c.get("commentid"));
		a.add("cmtts", c.get("cmtts"));
		return a;
	}

	/** The comment's writer or the post's author may delete it. */
	private static JsonObject delComment(Req r, JsonObject p, String uid) {
		JsonObject m = r.store.find(MOMENTS, "msgid", str(p, "msgid"));
		String owner = m == null ? "" : str(m, "userid");
		int n = r.store.delete(COMMENTS, c -> str(c, "commentid").equals(str(p, "commentid"))
				&& (str(c, "userid").equals(uid) || owner.equals(uid)));
		return n > 0 ? ok() : failed("404", "评论不存在");
	}

	/** One like a user and post: liking again answers the like already there. */
	private static JsonObject laud(Req r, JsonObject p, String uid) {
		if (post(r.store, p, uid) == null) {
			return failed("404", "动态不存在");
		}
		List<JsonObject> had = r.store.select(LAUDS, l -> str(l, "msgid").equals(str(p, "msgid"))
				&& str(l, "userid").equals(uid));
		JsonObject l = had.isEmpty() ? new JsonObject() : had.get(0);
		if (had.isEmpty()) {
			l.addProperty("laudid", r.store.nextId());
			l.addProperty("msgid", str(p, "msgid"));
			l.addProperty("userid", uid);
			l.addProperty("name", str(p, "name"));
			l.addProperty("smalliconurl", str(p, "smalliconurl"));
			l.addProperty("cmtts", System.currentTimeMillis());
			r.store.insert(LAUDS, l);
		}
		JsonObject a = ok();
		a.add("laudid", l.get("laudid"));
		a.add("cmtts", l.get("cmtts"));
		return a;
	}

	/** Only the author deletes a post, with its comments and likes. */
	private static JsonObject deleteMsg(Req r, JsonObject p, String uid) {
		String id = str(p, "msgid");
		if (r.store.delete(MOMENTS, m -> str(m, "msgid").equals(id) && str(m, "userid").equals(uid)) == 0) {
			return failed("404", "动态不存在");
		}
		r.store.delete(COMMENTS, c -> str(c, "msgid").equals(id));
		r.store.delete(LAUDS, l -> str(l, "msgid").equals(id));
		return ok();
	}

	/** Comments and likes by others on the user's posts, and replies to the user, newest first. */
	static List<JsonObject> events(Store store, String uid) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : store.select(MOMENTS, m -> true)) {
			boolean mine = str(m, "userid").equals(uid);
			for (String table : new String[] {LAUDS, COMMENTS}) {
				for (JsonObject e : store.select(table, e -> str(e, "msgid").equals(str(m, "msgid"))
						&& !str(e, "userid").equals(uid) && (mine || str(e, "replyuserid").equals(uid)))) {
					JsonObject h = new JsonObject();
					h.addProperty("userid", str(e, "userid"));
					h.addProperty("name", str(e, "name"));
					h.addProperty("smalliconurl", str(e, "smalliconurl"));
					h.addProperty("type", table.equals(LAUDS) ? "0" : "1");
					h.addProperty("commentary", str(e, "text"));
					h.addProperty("replyid", str(e, table.equals(LAUDS) ? "laudid" : "commentid"));
					h.addProperty("msgid", str(m, "msgid"));
					h.addProperty("msgtext", str(m, "text"));
					JsonArray media = arr(m, "media");
					if (media.size() > 0) {
						h.add("msgmedia", media.get(0).getAsJsonObject().get("mediaSmallUrl"));
					}
					h.add("cmtts", e.get("cmtts"));
					out.add(h);
				}
			}
		}
		out.sort(Comparator.comparingLong((JsonObject h) -> num(h, "cmtts")).reversed());
		return out;
	}

	/** How many events came since the user last read them, and the newest one's avatar. */
	private static JsonObject newComments(Req r, JsonObject p, String uid) {
		JsonObject read = r.store.find(READS, "userid", uid);
		long since = read == null ? 0 : num(read, "ts");
		List<JsonObject> fresh = new ArrayList<>();
		for (JsonObject h : events(r.store, uid)) {
			if (num(h, "cmtts") > since) {
				fresh.add(h);
			}
		}
		JsonObject a = ok();
		a.addProperty("count", String.valueOf(fresh.size()));
		if (!fresh.isEmpty()) {
			a.addProperty("smallurl", str(fresh.get(0), "smalliconurl"));
		}
		return a;
	}

	/** optype "1": the newest events after msgts, and they count as read; else from msgts down. */
	private static JsonObject communicationList(Req r, JsonObject p, String uid) {
		long ts = num(p, "msgts");
		boolean newest = "1".equals(str(p, "optype"));
		JsonArray list = new JsonArray();
		for (JsonObject h : events(r.store, uid)) {
			if (list.size() < PAGE && (newest ? num(h, "cmtts") > ts : num(h, "cmtts") <= ts)) {
				list.add(h);
			}
		}
		if (newest) {
			r.store.delete(READS, x -> str(x, "userid").equals(uid));
			JsonObject read = new JsonObject();
			read.addProperty("userid", uid);
			read.addProperty("ts", System.currentTimeMillis());
			r.store.insert(READS, read);
		}
		JsonObject a = ok();
		a.add("communicationlist", list);
		return a;
	}
}
