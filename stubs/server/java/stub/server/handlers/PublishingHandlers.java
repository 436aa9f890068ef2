// Stand-in for the school server's publishing side: notices (with tags, class ranges and read
// counts), homework, online homework, votes and evaluation forms. What the app publishes (the
// multipart uploads included) is stored and listed back.
package stub.server.handlers;

import static stub.server.handlers.AttendanceHandlers.DAY;
import static stub.server.handlers.AttendanceHandlers.at;
import static stub.server.handlers.AttendanceHandlers.className;
import static stub.server.handlers.AttendanceHandlers.dayStart;
import static stub.server.handlers.AttendanceHandlers.dayStartOf;
import static stub.server.handlers.AttendanceHandlers.fmt;
import static stub.server.handlers.AttendanceHandlers.num;
import static stub.server.handlers.AttendanceHandlers.page;
import static stub.server.handlers.AttendanceHandlers.parseDay;
import static stub.server.handlers.AttendanceHandlers.route;
import static stub.server.handlers.AttendanceHandlers.str;
import static stub.server.handlers.AttendanceHandlers.strings;
import static stub.server.handlers.AttendanceHandlers.subjectName;
import static stub.server.handlers.AttendanceHandlers.userName;

import com.altetro.rebirth.loaddata.HttpUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import stub.server.Reply;
import stub.server.Req;
import stub.server.Store;
import stub.server.StubServer;

public final class PublishingHandlers {
	private static final String[] PERIODS = {"", "学前", "小学", "初中", "高中"};

	private PublishingHandlers() {
	}

	public static void register(StubServer s) {
		Store store = s.store();
		notice(s, store);
		homework(s, store);
		onlineWork(s, store);
		vote(s, store);
		evaluate(s, store);
	}

	// ---- notices ----

	private static void notice(StubServer s, Store store) {
		route(s, HttpUrl.URL_QUERY_JXHD_NOTICE, req -> {
			Set<String> classes = strings(req.json, "classIdList");
			Set<String> schools = strings(req.json, "schoolIdList");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject n : store.select("notices", n -> "2".equals(str(n, "noticeType"))
					? intersects(n.getAsJsonArray("classIds"), classes) : schools.contains(str(n, "schoolId")))) {
				out.add(noticeJson(store, n));
			}
			out.sort(Comparator.comparingLong((JsonObject n) -> n.get("createTime").getAsLong()).reversed());
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_GET_JXHD_NOTICE, req -> {
			JsonObject n = store.find("notices", "id", req.param("id", ""));
			if (n == null) {
				return Reply.ok(null);
			}
			markRead(store, "notice", str(n, "id"), str(req.user(), "userId"));
			return Reply.ok(noticeJson(store, n));
		});
		route(s, HttpUrl.URL_NUMBER_READ_APP, req -> {
			String noticeId = req.param("noticeId");
			JsonObject biz = noticeId != null ? store.find("notices", "id", noticeId)
					: store.find("homeworks", "id", req.param("homeworkId", ""));
			if (biz == null) {
				return Reply.fail("10001", "内容不存在");
			}
			String bizType = noticeId != null ? "notice" : "homework";
			JsonArray read = new JsonArray();
			JsonArray unread = new JsonArray();
			for (String userId : audience(store, biz)) {
				JsonObject u = store.find("users", "userId", userId);
				if (u == null) {
					continue;
				}
				JsonObject user = u.deepCopy();
				user.remove("pwd");
				boolean hasRead = !store.select("reads", r -> bizType.equals(str(r, "bizType"))
						&& str(biz, "id").equals(str(r, "bizId")) && userId.equals(str(r, "userId"))).isEmpty();
				(hasRead ? read : unread).add(user);
			}
			JsonObject data = new JsonObject();
			data.addProperty("readNumber", read.size());
			data.addProperty("notReadNumber", unread.size());
			data.add("readList", read);
			data.add("unReadList", unread);
			return Reply.ok(data);
		});
		route(s, HttpUrl.URL_NOTICE_EIDT, req -> {
			JsonObject n = store.find("notices", "id", req.param("id", ""));
			String content = req.param("noticeContent", "");
			if (n == null) {
				return Reply.fail("10001", "通知不存在");
			}
			if (content.isEmpty()) {
				return Reply.fail("10001", "请输入通知内容");
			}
			n.addProperty("noticeContent", content);
			n.addProperty("modifyTime", System.currentTimeMillis());
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_NOTICE_DELETE, req -> {
			JsonObject n = store.find("notices", "id", req.param("noticeId", ""));
			if (n == null) {
				return Reply.fail("10001", "通知不存在");
			}
			if (!str(req.user(), "userId").equals(str(n, "userId")) && !hasRole(store, str(req.user(), "userId"), "64")) {
				return Reply.fail("10001", "无权删除该通知");
			}
			store.delete("notices", x -> str(n, "id").equals(str(x, "id")));
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_NOTICE_TAG, req -> {
			JsonObject data = new JsonObject();
			data.add("list", Reply.tree(store.select("noticeTags", t -> req.param("bizId", "").equals(str(t, "schoolId")))));
			return Reply.ok(data);
		});
		route(s, HttpUrl.URL_FIND_DEPE_TREE, req -> {
			JsonArray tree = new JsonArray();
			for (JsonObject g : store.select("grades", g -> req.param("schoolId", "").equals(str(g, "schoolId")))) {
				JsonObject grade = dept(str(g, "gradeId"), str(g, "gradeName"), str(g, "gradeId"));
				JsonArray classes = new JsonArray();
				for (JsonObject c : store.select("classes", c -> str(g, "gradeId").equals(str(c, "gradeId")))) {
					classes.add(dept(str(c, "classId"), str(c, "className"), str(g, "gradeId")));
				}
				grade.add("list", classes);
				tree.add(grade);
			}
			JsonObject data = new JsonObject();
			data.add("list", tree);
			return Reply.ok(data);
		});
		route(s, HttpUrl.URL_ADD_JXHD_NOTICE, req -> {
			String title = req.param("noticeTitle", "");
			String type = req.param("noticeType", "");
			String userId = req.param("userId", "");
			if (title.length() < 2 || title.length() > 20) {
				return Reply.fail("10001", "标题应为2-20个字");
			}
			if (req.param("noticeContent", "").isEmpty()) {
				return Reply.fail("10001", "请输入通知内容");
			}
			if (!"2".equals(type) && !hasRole(store, userId, "64")) {
				return Reply.fail("10001", "只有学校管理员可以发布学校通知");
			}
			JsonObject n = new JsonObject();
			n.addProperty("id", store.nextId());
			n.addProperty("noticeTitle", title);
			n.addProperty("noticeContent", req.param("noticeContent").replace("%25", "%"));
			n.addProperty("noticeType", type);
			n.addProperty("noticeLevel", req.param("noticeLevel", "1"));
			n.addProperty("userId", userId);
			n.addProperty("createTime", System.currentTimeMillis());
			n.addProperty("schoolId", schoolOf(store, userId));
			n.add("classIds", Reply.tree("2".equals(type) ? split(req.param("classIds", "")) : new ArrayList<String>()));
			n.add("label", Reply.tree(split(req.param("label", ""))));
			Req.Part file = req.parts.get("attachment");
			if (file != null && file.filename != null) {
				n.addProperty("noticeIconUrl", store.putFile(req.param("fileTitle", file.filename), file.data));
			}
			store.insert("notices", n);
			return Reply.ok(null);
		});
	}

	private static JsonObject noticeJson(Store store, JsonObject n) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"id", "noticeTitle", "noticeContent", "noticeType", "noticeLevel", "userId"}) {
			o.addProperty(k, str(n, k));
		}
		long created = created(n);
		o.addProperty("createTime", created);
		o.addProperty("modifyTime", n.has("modifyTime") ? n.get("modifyTime").getAsLong() : created);
		o.addProperty("userName", userName(store, str(n, "userId")));
		o.addProperty("noticeState", "1");
		o.addProperty("noticeIconUrl", n.has("noticeIconUrl") ? str(n, "noticeIconUrl") : "");
		o.addProperty("currData", fmt(created, "yyyy-MM-dd"));
		return o;
	}

	/** Who a notice or homework is for: the students of its classes (or school) and their parents. */
	private static Set<String> audience(Store store, JsonObject biz) {
		Set<String> classes = strings(biz, "classIds");
		String schoolId = str(biz, "schoolId");
		boolean school = classes.isEmpty();
		Set<String> out = new LinkedHashSet<>();
		for (JsonObject c : store.select("classes", c -> school ? str(c, "schoolId").equals(schoolId) : classes.contains(str(c, "classId")))) {
			for (JsonObject st : store.select("students", st -> str(c, "classId").equals(str(st, "classId")))) {
				out.add(str(st, "userId"));
			}
			for (JsonObject r : store.select("roles", r -> str(c, "classId").equals(str(r, "classId")) && "2".equals(str(r, "roleId")))) {
				out.add(str(r, "userId"));
			}
		}
		out.remove(str(biz, "userId"));
		return out;
	}

	private static void markRead(Store store, String bizType, String bizId, String userId) {
		if (userId != null && store.select("reads", r -> bizType.equals(str(r, "bizType")) && bizId.equals(str(r, "bizId"))
				&& userId.equals(str(r, "userId"))).isEmpty()) {
			JsonObject r = new JsonObject();
			r.addProperty("bizType", bizType);
			r.addProperty("bizId", bizId);
			r.addProperty("userId", userId);
			store.insert("reads", r);
		}
	}

	// ---- homework ----

	private static void homework(StubServer s, Store store) {
		route(s, HttpUrl.URL_QUERY_JXHD_HOMEWORK, req -> {
			Set<String> classes = strings(req.json, "classIdList");
			boolean mine = "0".equals(req.param("isQueryAll"));
			String userId = req.param("loginUserId", "");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject h : store.select("homeworks", h -> mine ? userId.equals(str(h, "userId"))
					: intersects(h.getAsJsonArray("classIds"), classes))) {
				out.add(homeworkJson(store, h));
			}
			out.sort(Comparator.comparingLong((JsonObject h) -> h.get("createTime").getAsLong()).reversed());
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_GET_JXHD_HOMEWORK, req -> {
			JsonObject h = store.find("homeworks", "id", req.param("id", ""));
			if (h == null) {
				return Reply.ok(null);
			}
			markRead(store, "homework", str(h, "id"), str(req.user(), "userId"));
			return Reply.ok(homeworkJson(store, h));
		});
		route(s, HttpUrl.URL_HOMEWORK_EDIT, req -> {
			JsonObject h = store.find("homeworks", "id", req.param("id", ""));
			if (h == null || !str(h, "userId").equals(req.param("userId"))) {
				return Reply.fail("10001", "无权修改该作业");
			}
			h.addProperty("taskContent", req.param("taskContent", ""));
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_HOMEWORK_DELETE, req -> {
			JsonObject h = store.find("homeworks", "id", req.param("homeworkId", ""));
			if (h == null) {
				return Reply.fail("10001", "作业不存在");
			}
			if (!str(h, "userId").equals(str(req.user(), "userId")) && !"32".equals(req.param("userType"))
					&& !"64".equals(req.param("userType"))) {
				return Reply.fail("10001", "无权删除该作业");
			}
			store.delete("homeworks", x -> str(h, "id").equals(str(x, "id")));
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_HOMEWORK_DELETE_BATCH, req -> {
			long day = dayStartOf(Long.parseLong(req.param("delTime", "0")));
			String userId = str(req.user(), "userId");
			String classId = req.param("classId", "");
			int n = store.delete("homeworks", h -> userId.equals(str(h, "userId")) && strings(h, "classIds").contains(classId)
					&& dayStartOf(created(h)) == day);
			return n == 0 ? Reply.fail("10001", "当天没有可删除的作业") : Reply.ok(null);
		});
		route(s, HttpUrl.URL_HOMEWORK_REMAIN_TIME, req -> Reply.ok(String.valueOf(remainMinutes(store, split(req.param("classIds", ""))))));
		route(s, HttpUrl.URL_ADD_JXHD_HOMEWORK, req -> {
			String content = req.param("taskContent", "").replace("%25", "%");
			List<String> classes = split(req.param("classIds", ""));
			if (content.isEmpty() || content.replaceAll("<[^>]*>", "").length() > 300) {
				return Reply.fail("10001", "作业内容不能为空且不能超过300字");
			}
			if (classes.isEmpty() || store.find("subjects", "subjectId", req.param("subjectId", "")) == null) {
				return Reply.fail("10001", "请选择科目和班级");
			}
			int minutes = req.intParam("homeworkTime", 0);
			if (minutes > remainMinutes(store, classes)) {
				return Reply.fail("10001", "作业时长超出当天剩余时长");
			}
			JsonObject h = new JsonObject();
			h.addProperty("id", store.nextId());
			for (String k : new String[]{"taskTitle", "userId", "subjectId", "checkFlag", "type"}) {
				h.addProperty(k, req.param(k, ""));
			}
			h.addProperty("taskContent", content);
			h.addProperty("homeworkTime", minutes);
			h.addProperty("createTime", System.currentTimeMillis());
			h.add("classIds", Reply.tree(classes));
			Req.Part file = req.parts.get("attachment");
			if (file != null && file.filename != null) {
				h.addProperty("attachmentUrl", store.putFile(req.param("fileTitle", file.filename), file.data));
			}
			store.insert("homeworks", h);
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_QUERY_SUBJECT, req -> list(store.table("subjects")));
		route(s, HttpUrl.URL_QUERY_LEARN_PERIOD, req -> {
			Set<String> periods = new LinkedHashSet<>();
			store.select("grades", g -> req.param("schoolId", "").equals(str(g, "schoolId"))).forEach(g -> periods.add(str(g, "learnPeriod")));
			JsonArray out = new JsonArray();
			for (String p : periods) {
				JsonObject o = new JsonObject();
				o.addProperty("period", p);
				o.addProperty("periodName", PERIODS[Integer.parseInt(p)]);
				out.add(o);
			}
			return list(out);
		});
		route(s, HttpUrl.URL_QUERY_GRADE, req -> {
			Set<String> periods = new LinkedHashSet<>(split(req.param("period", "")));
			JsonArray out = new JsonArray();
			store.select("grades", g -> req.param("schoolId", "").equals(str(g, "schoolId")) && periods.contains(str(g, "learnPeriod")))
					.forEach(g -> out.add(dept(str(g, "gradeId"), str(g, "gradeName"), str(g, "gradeId"))));
			return list(out);
		});
		route(s, HttpUrl.URL_QUERY_CLASS, req -> {
			Set<String> grades = new LinkedHashSet<>(split(req.param("deptId", "")));
			JsonArray out = new JsonArray();
			store.select("classes", c -> grades.contains(str(c, "gradeId")))
					.forEach(c -> out.add(dept(str(c, "classId"), str(c, "className"), str(c, "gradeId"))));
			return list(out);
		});
	}

	private static JsonObject homeworkJson(Store store, JsonObject h) {
		JsonObject o = h.deepCopy();
		o.remove("classIds");
		long created = created(h);
		o.addProperty("createTime", created);
		o.addProperty("startTime", created);
		o.addProperty("userName", userName(store, str(h, "userId")));
		o.addProperty("subjectName", subjectName(store, str(h, "subjectId")));
		o.addProperty("groupByDayStr", fmt(created, "yyyy-MM-dd"));
		o.addProperty("currData", fmt(created, "yyyy-MM-dd"));
		o.addProperty("attachmentFlag", h.has("attachmentUrl") ? "1" : "0");
		o.add("fileDtoList", new JsonArray());
		o.add("classDataDtoList", new JsonArray());
		return o;
	}

	/** Today's homework minutes left in the first of the classes (the school's daily limit less what is set). */
	private static int remainMinutes(Store store, List<String> classes) {
		if (classes.isEmpty()) {
			return 0;
		}
		String classId = classes.get(0);
		JsonObject limit = store.find("homeworkLimitMinutes", "classId", classId);
		int used = store.select("homeworks", h -> strings(h, "classIds").contains(classId) && created(h) >= dayStart(0))
				.stream().mapToInt(h -> h.get("homeworkTime").getAsInt()).sum();
		return Math.max(0, (limit == null ? 90 : limit.get("minutes").getAsInt()) - used);
	}

	// ---- online homework ----

	private static void onlineWork(StubServer s, Store store) {
		route(s, HttpUrl.URL_ONLINE_HOMEWORK_LIST, req -> {
			Set<String> classes = strings(req.json, "classIdList");
			String name = req.param("workName", "");
			String period = req.param("period", "");
			String subjectId = req.param("subjectId", "");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject w : store.select("onlineWorks", w -> req.param("schoolId", "").equals(str(w, "schoolId"))
					&& str(w, "workName").contains(name) && (period.isEmpty() || period.equals(str(w, "period")))
					&& (subjectId.isEmpty() || subjectId.equals(str(w, "subjectId")))
					&& (classes.isEmpty() || intersects(w.getAsJsonArray("classIds"), classes)))) {
				JsonObject o = w.deepCopy();
				o.remove("chapterDtoList");
				o.remove("classIds");
				o.addProperty("createTime", created(w));
				o.addProperty("browseCount", readers(store, w).size());
				out.add(o);
			}
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_ONLINE_HOMEWORK_DETAIL, req -> {
			JsonObject w = store.find("onlineWorks", "id", req.param("id", ""));
			if (w == null) {
				return Reply.fail("10001", "作业不存在");
			}
			String userId = str(req.user(), "userId");
			JsonObject o = w.deepCopy();
			o.remove("classIds");
			o.addProperty("createTime", created(w));
			o.addProperty("browseCount", readers(store, w).size());
			for (JsonElement e : o.getAsJsonArray("chapterDtoList")) {
				JsonObject c = e.getAsJsonObject();
				long start = dayStart(c.get("startDay").getAsInt());
				long end = dayStart(c.get("endDay").getAsInt()) + DAY;
				long now = System.currentTimeMillis();
				c.addProperty("startDate", start);
				c.addProperty("endDate", end);
				c.addProperty("chapterStatus", now < start ? 1 : now < end ? 2 : 3);
				for (JsonElement sub : c.getAsJsonArray("subChapterList")) {
					JsonObject sc = sub.getAsJsonObject();
					sc.addProperty("parentId", str(c, "id"));
					sc.addProperty("hadRead", store.select("chapterReads", r -> str(sc, "id").equals(str(r, "chapterId"))
							&& userId.equals(str(r, "userId"))).isEmpty() ? 0 : 1);
				}
			}
			return Reply.ok(o);
		});
		route(s, HttpUrl.URL_ADD_USER_CHAPTER_REL, req -> {
			JsonObject w = store.find("onlineWorks", "id", req.param("workId", ""));
			String chapterId = req.param("chapterId", "");
			String userId = req.param("userId", "");
			if (w == null || !chapterIds(w).contains(chapterId)) {
				return Reply.fail("10001", "章节不存在");
			}
			if (store.select("chapterReads", r -> chapterId.equals(str(r, "chapterId")) && userId.equals(str(r, "userId"))).isEmpty()) {
				JsonObject r = new JsonObject();
				r.addProperty("workId", str(w, "id"));
				r.addProperty("chapterId", chapterId);
				r.addProperty("userId", userId);
				store.insert("chapterReads", r);
			}
			return Reply.ok(null);
		});
	}

	private static Set<String> chapterIds(JsonObject work) {
		Set<String> ids = new LinkedHashSet<>();
		for (JsonElement c : work.getAsJsonArray("chapterDtoList")) {
			ids.add(str(c.getAsJsonObject(), "id"));
			c.getAsJsonObject().getAsJsonArray("subChapterList").forEach(sc -> ids.add(str(sc.getAsJsonObject(), "id")));
		}
		return ids;
	}

	private static Set<String> readers(Store store, JsonObject work) {
		Set<String> users = new LinkedHashSet<>();
		store.select("chapterReads", r -> str(work, "id").equals(str(r, "workId"))).forEach(r -> users.add(str(r, "userId")));
		return users;
	}

	// ---- votes ----

	private static void vote(StubServer s, Store store) {
		route(s, HttpUrl.URL_QUERY_VOTE_LIST, req -> {
			String userId = req.param("loginUserId", "");
			String schoolId = req.param("schoolId");
			Set<String> classes = strings(req.json, "classIds");
			String keyWord = req.param("keyWord", "");
			boolean finished = "1".equals(req.param("timeType"));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject v : store.select("votes", v -> str(v, "voteTitle").contains(keyWord)
					&& (schoolId != null ? schoolId.equals(str(v, "schoolId")) : intersects(v.getAsJsonArray("classIds"), classes)
					&& (userId.equals(str(v, "creationUserId")) || inRange(store, v, userId))))) {
				if (ended(v) == finished) {
					out.add(voteJson(store, v, userId, false));
				}
			}
			out.sort(Comparator.comparingLong((JsonObject v) -> v.get("creationTimeSec").getAsLong()).reversed());
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_VOTE_DETAIL, req -> {
			JsonObject v = store.find("votes", "id", req.param("voteId", ""));
			return v == null ? Reply.fail("10001", "投票不存在") : Reply.ok(voteJson(store, v, str(req.user(), "userId"), true));
		});
		route(s, HttpUrl.URL_VOTE_OPTION_DETAIL, req -> {
			JsonObject v = store.find("votes", "id", req.param("voteId", ""));
			if (v == null) {
				return Reply.fail("10001", "投票不存在");
			}
			JsonObject o = voteJson(store, v, str(req.user(), "userId"), true);
			if (v.get("isAnonymity").getAsInt() == 0 && !str(v, "creationUserId").equals(str(req.user(), "userId"))) {
				return Reply.fail("10001", "匿名投票，不可查看详情");
			}
			String choiceId = req.param("choiceId", "");
			JsonArray voters = voters(store, v, c -> choiceId.equals(str(c, "choiceId")));
			for (JsonElement c : v.getAsJsonArray("choices")) {
				if (choiceId.equals(str(c.getAsJsonObject(), "id"))) {
					o.addProperty("choiceVoteString", str(c.getAsJsonObject(), "choiceContent"));
				}
			}
			o.addProperty("userVoteNumber", voters.size());
			o.add("userList", voters);
			return Reply.ok(o);
		});
		route(s, HttpUrl.URL_VOTE_CAST, req -> {
			JsonObject v = store.find("votes", "id", req.param("voteId", ""));
			String userId = str(req.user(), "userId");
			List<String> choices = split(req.param("choiceIdList", ""));
			if (v == null || ended(v)) {
				return Reply.fail("10001", "投票已结束");
			}
			if (!inRange(store, v, userId)) {
				return Reply.fail("10001", "您不在投票范围内");
			}
			if (!store.select("voteCasts", c -> str(v, "id").equals(str(c, "voteId")) && userId.equals(str(c, "userId"))).isEmpty()) {
				return Reply.fail("10001", "您已投过票");
			}
			Set<String> valid = new LinkedHashSet<>();
			v.getAsJsonArray("choices").forEach(c -> valid.add(str(c.getAsJsonObject(), "id")));
			if (choices.isEmpty() || choices.size() > v.get("voteChoiceNumber").getAsInt() || !valid.containsAll(choices)
					|| new LinkedHashSet<>(choices).size() != choices.size()) {
				return Reply.fail("10001", "最多可选" + v.get("voteChoiceNumber").getAsInt() + "项");
			}
			for (String choice : choices) {
				JsonObject c = new JsonObject();
				c.addProperty("voteId", str(v, "id"));
				c.addProperty("choiceId", Integer.parseInt(choice));
				c.addProperty("userId", userId);
				c.addProperty("time", System.currentTimeMillis());
				store.insert("voteCasts", c);
			}
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_VOTE_PUBLISH, req -> {
			String title = req.param("voteTitle", "");
			List<String> options = split(req.param("choiceVoteString", ""));
			long end = Long.parseLong(req.param("endTimeVoteSec", "0"));
			int choiceNumber = req.intParam("voteChoiceNumber", 1);
			int userType = req.intParam("userType", 0);
			if (title.isEmpty() || options.size() < 2) {
				return Reply.fail("10001", "请填写主题和至少两个选项");
			}
			if (userType == 0 || end <= System.currentTimeMillis() || choiceNumber < 1 || choiceNumber > options.size()) {
				return Reply.fail("10001", "请检查发布范围、截止时间和可选项数");
			}
			JsonObject v = new JsonObject();
			String id = store.nextId();
			v.addProperty("id", id);
			v.addProperty("creationUserId", req.param("creationUserId", ""));
			v.addProperty("voteTitle", title);
			v.addProperty("voteDesc", req.param("voteDesc", ""));
			v.addProperty("userType", userType);
			v.addProperty("voteChoiceNumber", choiceNumber);
			v.addProperty("isAnonymity", req.intParam("isAnonymity", 1));
			v.addProperty("creationTime", System.currentTimeMillis());
			v.addProperty("endTime", end);
			String schoolId = req.param("schoolId");
			v.addProperty("schoolId", schoolId != null ? schoolId : schoolOf(store, req.param("creationUserId", "")));
			v.add("classIds", Reply.tree(schoolId != null ? new ArrayList<String>() : split(req.param("classStringS", ""))));
			JsonArray choices = new JsonArray();
			for (String option : options) {
				JsonObject c = new JsonObject();
				c.addProperty("id", Integer.parseInt(store.nextId()));
				c.addProperty("choiceContent", option);
				choices.add(c);
			}
			v.add("choices", choices);
			Req.Part file = req.parts.get("fileInput");
			if (file != null && file.filename != null) {
				v.addProperty("picUrl", store.putFile(id + req.param("suffix", ""), file.data));
			}
			store.insert("votes", v);
			return Reply.ok(null);
		});
	}

	private static boolean ended(JsonObject v) {
		return voteEnd(v) <= System.currentTimeMillis();
	}

	private static long voteEnd(JsonObject v) {
		return v.has("endTime") ? v.get("endTime").getAsLong() : dayStart(v.get("endDay").getAsInt()) + DAY - 1;
	}

	/** Whether the vote's range (4 teachers, 2 parents, 1 students, summed) takes this user. */
	private static boolean inRange(Store store, JsonObject v, String userId) {
		JsonObject u = store.find("users", "userId", userId == null ? "" : userId);
		int bit = u == null ? 0 : "3".equals(str(u, "userType")) ? 4 : "2".equals(str(u, "userType")) ? 2 : "1".equals(str(u, "userType")) ? 1 : 0;
		return (v.get("userType").getAsInt() & bit) != 0;
	}

	private static JsonObject voteJson(Store store, JsonObject v, String userId, boolean withVoters) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"id", "creationUserId", "voteTitle", "voteDesc"}) {
			o.addProperty(k, str(v, k));
		}
		o.addProperty("picUrl", v.has("picUrl") ? str(v, "picUrl") : "");
		for (String k : new String[]{"userType", "voteChoiceNumber", "isAnonymity"}) {
			o.add(k, v.get(k));
		}
		o.addProperty("creationUserName", userName(store, str(v, "creationUserId")));
		long created = v.has("creationTime") ? v.get("creationTime").getAsLong() : dayStart(v.get("day").getAsInt()) + 9 * 3600 * 1000L;
		o.addProperty("creationTimeSec", created);
		o.addProperty("creationTimeString", fmt(created, "yyyy-MM-dd HH:mm"));
		o.addProperty("endTimeVoteSec", voteEnd(v));
		o.addProperty("endTimeString", fmt(voteEnd(v), "yyyy-MM-dd HH:mm"));
		o.addProperty("voteType", v.get("voteChoiceNumber").getAsInt() > 1 ? 2 : 1);
		o.addProperty("isMyselfCreation", str(v, "creationUserId").equals(userId) ? 1 : 0);
		o.addProperty("isOpen", 1);
		List<JsonObject> casts = store.select("voteCasts", c -> str(v, "id").equals(str(c, "voteId")));
		boolean voted = casts.stream().anyMatch(c -> str(c, "userId").equals(userId));
		o.addProperty("statusVote", ended(v) ? 1 : voted ? 2 : inRange(store, v, userId) ? 3 : 0);
		o.addProperty("userVoteNumber", casts.size());
		JsonArray choices = new JsonArray();
		for (JsonElement e : v.getAsJsonArray("choices")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject option = new JsonObject();
			option.add("id", c.get("id"));
			option.addProperty("voteId", Integer.parseInt(str(v, "id")));
			option.add("choiceContent", c.get("choiceContent"));
			option.addProperty("voteThisNumber", casts.stream().filter(x -> str(c, "id").equals(str(x, "choiceId"))).count());
			option.addProperty("isVote", casts.stream().anyMatch(x -> str(c, "id").equals(str(x, "choiceId")) && str(x, "userId").equals(userId)) ? 1 : 0);
			choices.add(option);
		}
		o.add("choiceVote", choices);
		if (withVoters) {
			o.add("userList", voters(store, v, c -> true));
		}
		return o;
	}

	/** The voters of a vote (one entry a voter, by their first ballot) among the casts that match. */
	private static JsonArray voters(Store store, JsonObject v, Predicate<JsonObject> which) {
		JsonArray out = new JsonArray();
		Set<String> seen = new LinkedHashSet<>();
		for (JsonObject c : store.select("voteCasts", c -> str(v, "id").equals(str(c, "voteId")) && which.test(c))) {
			if (seen.add(str(c, "userId"))) {
				JsonObject u = new JsonObject();
				u.addProperty("userId", str(c, "userId"));
				u.addProperty("userName", userName(store, str(c, "userId")));
				JsonObject user = store.find("users", "userId", str(c, "userId"));
				u.addProperty("avatarUrl", user == null ? "" : str(user, "avatarUrl"));
				u.addProperty("voteTimeSec", c.has("time") ? c.get("time").getAsLong() : at(c.get("day").getAsInt(), "10:00"));
				out.add(u);
			}
		}
		return out;
	}

	// ---- evaluation ----

	private static void evaluate(StubServer s, Store store) {
		route(s, HttpUrl.URL_EVALUATE_LIT, req -> {
			String name = req.param("name", "");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject f : store.select("evaluateForms", f -> req.param("schoolId", "").equals(str(f, "schoolId"))
					&& str(f, "name").contains(name))) {
				JsonObject o = formJson(store, f, req.param("userType"));
				o.add("deptList", depts(store, f));
				out.add(o);
			}
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_QUERY_CURRENT_TIME, req -> {
			long now = System.currentTimeMillis();
			for (JsonObject sem : store.select("semesters", x -> req.param("schoolId", "").equals(str(x, "schoolId")))) {
				JsonObject c = semesterJson(sem);
				if (now >= c.get("beginDate").getAsLong() && now < c.get("endDate").getAsLong()) {
					c.addProperty("thisWeek", (int) ((now - c.get("beginDate").getAsLong()) / (7 * DAY)) + 1);
					c.addProperty("thisMonth", monthsBetween(c.get("beginDate").getAsLong(), now) + 1);
					c.addProperty("currentWeek", c.get("thisWeek").getAsInt());
					return Reply.ok(c);
				}
			}
			return Reply.ok(new JsonObject());
		});
		route(s, HttpUrl.URL_SCHOOL_SEMESTER, req -> {
			int year = req.intParam("schoolYear", 0);
			int term = req.intParam("semester", 0);
			JsonArray out = new JsonArray();
			Set<Integer> years = new LinkedHashSet<>();
			for (JsonObject sem : store.select("semesters", x -> req.param("schoolId", "").equals(str(x, "schoolId")))) {
				JsonObject c = semesterJson(sem);
				if (term == 0 ? years.add(c.get("schoolYear").getAsInt())
						: c.get("schoolYear").getAsInt() == year && c.get("semester").getAsInt() == term) {
					out.add(c);
				}
			}
			return list(out);
		});
		route(s, HttpUrl.URL_QUERY_STUDENT_BY_CLASSID, req -> {
			JsonArray out = new JsonArray();
			for (JsonObject st : store.select("students", st -> req.param("classId", "").equals(str(st, "classId")))) {
				JsonObject o = new JsonObject();
				o.addProperty("id", str(st, "userId"));
				o.addProperty("name", str(st, "userName"));
				o.addProperty("avatarUrl", "");
				out.add(o);
			}
			return list(out);
		});
		route(s, HttpUrl.URL_EVALUATE_REPORT, req -> {
			JsonObject f = store.find("evaluateForms", "id", req.param("formId", ""));
			if (f == null) {
				return Reply.fail("10001", "考核不存在");
			}
			long[] window = window(store, f, req);
			if (window == null) {
				return Reply.fail("10001", "校历未正确配置");
			}
			int byUser = f.get("evaluateByUser").getAsInt();
			JsonObject report = new JsonObject();
			report.add("formId", f.get("id"));
			report.add("formName", f.get("name"));
			report.addProperty("beEvaledObjectType", byUser);
			report.add("statisticalTimeType", f.get("statisticalTimeType"));
			report.add("baseScore", f.get("formScore"));
			report.addProperty("isEval", formJson(store, f, req.param("userType")).get("isEval").getAsInt());
			report.addProperty("evalEffectDateDesc", fmt(window[0], "yyyy-MM-dd") + "~" + fmt(window[1] - 1, "yyyy-MM-dd"));
			report.add("formHeaderList", f.getAsJsonArray("catList").deepCopy());
			JsonArray data = new JsonArray();
			if (byUser == 4) {
				for (JsonObject st : store.select("students", st -> req.param("classId", "").equals(str(st, "classId")))) {
					JsonObject row = scoreRow(store, f, window, e -> str(st, "userId").equals(str(e, "evalByUserId")));
					row.addProperty("userId", str(st, "userId"));
					row.addProperty("userName", str(st, "userName"));
					row.addProperty("classId", str(st, "classId"));
					row.addProperty("className", className(store, str(st, "classId")));
					data.add(row);
				}
			} else {
				for (JsonElement d : depts(store, f)) {
					String deptId = str(d.getAsJsonObject(), "deptId");
					JsonObject row = scoreRow(store, f, window, e -> deptId.equals(str(e, "deptId")));
					row.addProperty(byUser == 1 ? "gradeId" : "classId", deptId);
					row.addProperty(byUser == 1 ? "gradeName" : "className", str(d.getAsJsonObject(), "deptName"));
					data.add(row);
				}
			}
			report.add("dataList", data);
			return Reply.ok(report);
		});
		route(s, HttpUrl.URL_EVALUATE_ADD, req -> {
			JsonElement list = req.json == null ? null : req.json.get("list");
			if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
				return Reply.fail("10001", "没有评分内容");
			}
			List<JsonObject> records = new ArrayList<>();
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject r = e.getAsJsonObject().deepCopy();
				JsonObject form = store.find("evaluateForms", "id", str(r, "formId") == null ? "" : str(r, "formId"));
				JsonObject cat = form == null ? null : cat(form, str(r, "catId"));
				double score;
				try {
					score = Double.parseDouble(str(r, "evalScore"));
				} catch (RuntimeException bad) {
					return Reply.fail("10001", "请输入分数");
				}
				if (cat == null || score < 0 || score > Double.parseDouble(str(cat, "catScore"))) {
					return Reply.fail("10001", "分数超出范围");
				}
				if (formJson(store, form, roleOf(store, str(req.user(), "userId"))).get("isEval").getAsInt() != 1) {
					return Reply.fail("10001", "无权评分");
				}
				records.add(r);
			}
			records.forEach(r -> store.insert("evaluations", r));
			return Reply.ok(null);
		});
	}

	private static JsonObject formJson(Store store, JsonObject f, String roleId) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"id", "name", "schoolId", "descp", "evaluateByUser", "statisticalTimeType", "formScore"}) {
			o.add(k, f.get(k));
		}
		long start = dayStart(f.get("startDay").getAsInt());
		long end = dayStart(f.get("endDay").getAsInt()) + DAY - 1;
		long now = System.currentTimeMillis();
		o.addProperty("evalStartTime", start);
		o.addProperty("evalEndTime", end);
		o.addProperty("createTime", dayStart(f.get("day").getAsInt()));
		o.addProperty("isEval", strings(f, "evalRoles").contains(roleId) && now >= start && now <= end ? 1 : 0);
		JsonArray cats = f.getAsJsonArray("catList").deepCopy();
		for (JsonElement c : cats) {
			c.getAsJsonObject().addProperty("formId", str(f, "id"));
			c.getAsJsonObject().add("list", c.getAsJsonObject().get("catList"));
		}
		o.add("catList", cats);
		return o;
	}

	/** The departments a form rates: the school's grades (1) or classes (2 and 4). */
	private static JsonArray depts(Store store, JsonObject f) {
		JsonArray out = new JsonArray();
		boolean grades = f.get("evaluateByUser").getAsInt() == 1;
		for (JsonObject d : store.select(grades ? "grades" : "classes", d -> str(f, "schoolId").equals(str(d, "schoolId")))) {
			out.add(dept(str(d, grades ? "gradeId" : "classId"), str(d, grades ? "gradeName" : "className"), str(d, "gradeId")));
		}
		return out;
	}

	private static JsonObject cat(JsonObject form, String catId) {
		for (JsonElement top : form.getAsJsonArray("catList")) {
			for (JsonElement c : top.getAsJsonObject().getAsJsonArray("catList")) {
				if (str(c.getAsJsonObject(), "catId").equals(catId)) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** One rated object's scores in the window: per leaf category, per top category, and the total. */
	private static JsonObject scoreRow(Store store, JsonObject f, long[] window, Predicate<JsonObject> whose) {
		List<JsonObject> evals = store.select("evaluations", e -> str(f, "id").equals(str(e, "formId")) && whose.test(e)
				&& evalDate(e) >= window[0] && evalDate(e) < window[1]);
		JsonArray cats = new JsonArray();
		double total = 0;
		for (JsonElement top : f.getAsJsonArray("catList")) {
			double topSum = 0;
			for (JsonElement c : top.getAsJsonObject().getAsJsonArray("catList")) {
				String catId = str(c.getAsJsonObject(), "catId");
				double sum = evals.stream().filter(e -> catId.equals(str(e, "catId"))).mapToDouble(e -> Double.parseDouble(str(e, "evalScore"))).sum();
				topSum += sum;
				cats.add(catScore(c.getAsJsonObject(), sum));
			}
			cats.add(catScore(top.getAsJsonObject(), topSum));
			total += topSum;
		}
		JsonObject row = new JsonObject();
		row.addProperty("beEvaledUserType", f.get("evaluateByUser").getAsInt());
		row.addProperty("totalScore", num(total));
		row.add("list", cats);
		return row;
	}

	private static JsonObject catScore(JsonObject cat, double sum) {
		JsonObject o = new JsonObject();
		o.add("catId", cat.get("catId"));
		o.add("catName", cat.get("catName"));
		o.addProperty("evalScore", num(sum));
		return o;
	}

	private static long evalDate(JsonObject e) {
		return e.has("evalDate") ? e.get("evalDate").getAsLong() : dayStart(e.get("day").getAsInt());
	}

	/** The statistics window [from, to) a report asks for: a day (intDate) or a week, month or term of the calendar. */
	private static long[] window(Store store, JsonObject f, Req req) {
		String intDate = req.param("intDate");
		if (intDate != null && !intDate.isEmpty()) {
			long day = parseDay(intDate);
			return new long[]{day, day + DAY};
		}
		int year = req.intParam("yearNum", 0);
		int term = req.intParam("termNum", 0);
		for (JsonObject sem : store.select("semesters", x -> str(f, "schoolId").equals(str(x, "schoolId")))) {
			JsonObject c = semesterJson(sem);
			if (c.get("schoolYear").getAsInt() != year || c.get("semester").getAsInt() != term) {
				continue;
			}
			long begin = c.get("beginDate").getAsLong();
			int week = req.intParam("weekNum", 0);
			int month = req.intParam("monthNum", 0);
			if (week > 0) {
				return new long[]{begin + (week - 1) * 7 * DAY, begin + week * 7 * DAY};
			}
			if (month > 0) {
				return new long[]{addMonths(begin, month - 1), addMonths(begin, month)};
			}
			return new long[]{begin, c.get("endDate").getAsLong()};
		}
		return null;
	}

	private static JsonObject semesterJson(JsonObject sem) {
		long begin = dayStart(sem.get("beginDay").getAsInt());
		long end = dayStart(sem.get("endDay").getAsInt());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(begin);
		int schoolYear = c.get(Calendar.MONTH) >= Calendar.JULY ? c.get(Calendar.YEAR) : c.get(Calendar.YEAR) - 1;
		JsonObject o = new JsonObject();
		o.addProperty("id", schoolYear + "-" + sem.get("semester").getAsInt());
		o.addProperty("schoolId", str(sem, "schoolId"));
		o.addProperty("schoolYear", schoolYear);
		o.addProperty("semester", sem.get("semester").getAsInt());
		o.addProperty("beginDate", begin);
		o.addProperty("endDate", end);
		o.addProperty("totalWeek", (int) ((end - begin + 7 * DAY - 1) / (7 * DAY)));
		o.addProperty("name", schoolYear + "-" + (schoolYear + 1));
		return o;
	}

	private static long addMonths(long time, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	private static int monthsBetween(long from, long to) {
		Calendar a = Calendar.getInstance();
		a.setTimeInMillis(from);
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(to);
		return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
	}

	// ---- helpers ----

	private static Reply list(JsonArray items) {
		JsonObject data = new JsonObject();
		data.add("list", items);
		return Reply.ok(data);
	}

	private static JsonObject dept(String id, String name, String gradeId) {
		JsonObject d = new JsonObject();
		d.addProperty("deptId", id);
		d.addProperty("deptName", name);
		d.addProperty("gradeId", gradeId);
		return d;
	}

	private static boolean intersects(JsonArray ids, Set<String> wanted) {
		for (JsonElement id : ids) {
			if (wanted.contains(id.getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** A comma list ("4,7,") as its non-empty items. */
	private static List<String> split(String commaList) {
		List<String> out = new ArrayList<>();
		for (String part : commaList.split(",")) {
			if (!part.trim().isEmpty()) {
				out.add(part.trim());
			}
		}
		return out;
	}

	private static long created(JsonObject o) {
		return o.has("createTime") ? o.get("createTime").getAsLong() : dayStart(o.get("day").getAsInt()) + 9 * 3600 * 1000L;
	}

	private static boolean hasRole(Store store, String userId, String roleId) {
		return !store.select("roles", r -> roleId.equals(str(r, "roleId")) && str(r, "userId").equals(userId)).isEmpty();
	}

	private static String roleOf(Store store, String userId) {
		List<JsonObject> roles = store.select("roles", r -> str(r, "userId").equals(userId));
		return roles.isEmpty() ? "" : str(roles.get(0), "roleId");
	}

	private static String schoolOf(Store store, String userId) {
		List<JsonObject> roles = store.select("roles", r -> str(r, "userId").equals(userId));
		return roles.isEmpty() ? "" : str(roles.get(0), "schoolId");
	}
}
