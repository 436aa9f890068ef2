// Stand-in for the school server's attendance side: gate attendance, leave requests, dorm and photo
// attendance, daily performance, the timetable and exam scores. Seed records give their day as an
// offset from today ("day": -1 is yesterday) and their clock time, so every run has current data.
package stub.server.handlers;

import com.altetro.rebirth.loaddata.HttpUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import stub.server.Reply;
import stub.server.Req;
import stub.server.Store;
import stub.server.StubServer;

public final class AttendanceHandlers {
	static final long DAY = 24L * 3600 * 1000;
	/** The camera's picture of a punch: one kept with the seed data, served for every record. */
	private static final String PHOTO = "seed/punch.jpg";

	private AttendanceHandlers() {
	}

	public static void register(StubServer s) {
		Store store = s.store();
		gate(s, store);
		leave(s, store);
		dorm(s, store);
		photo(s, store);
		daily(s, store);
		course(s, store);
		score(s, store);
	}

	// ---- gate attendance and leave ----

	private static void gate(StubServer s, Store store) {
		route(s, HttpUrl.URL_QUERY_ATTENDANCE_TEACHER, req -> {
			String classId = req.param("classId", "");
			long day = parseDay(req.param("dayTime"));
			List<JsonObject> students = store.select("students", st -> classId.equals(str(st, "classId")));
			int record = 0;
			int leave = 0;
			int error = 0;
			JsonArray perStudent = new JsonArray();
			for (JsonObject st : students) {
				List<JsonObject> records = gateRecords(store, str(st, "userId"), day, day + DAY);
				if (records.stream().anyMatch(r -> r.get("status").getAsInt() == 0)) {
					record++;
				}
				error += (int) records.stream().filter(r -> r.get("status").getAsInt() != 0).count();
				if (onLeave(store, str(st, "userId"), day)) {
					leave++;
				}
				perStudent.add(dayOf(st, day, records));
			}
			JsonObject data = new JsonObject();
			data.addProperty("studentNumber", students.size());
			data.addProperty("record", record);
			data.addProperty("leave", leave);
			data.addProperty("error", error);
			data.add("kaoQingRecordList", perStudent);
			return Reply.ok(data);
		});
		route(s, HttpUrl.URL_QUERY_EXCEPTION_ATTENDANCE, req -> {
			String classId = req.param("classId", "");
			long from = parseDay(req.param("openTime"));
			long to = parseDay(req.param("endTime")) + DAY;
			JsonArray out = new JsonArray();
			for (JsonObject st : store.select("students", x -> classId.equals(str(x, "classId")))) {
				for (JsonObject r : gateRecords(store, str(st, "userId"), from, to)) {
					if (r.get("status").getAsInt() != 0) {
						out.add(r);
					}
				}
			}
			return Reply.ok(out);
		});
		route(s, HttpUrl.URL_QUERY_ATTENDANCE_PARENT, req -> {
			JsonObject st = store.find("students", "userId", req.param("studentId", ""));
			if (st == null) {
				return Reply.fail("10001", "学生不存在");
			}
			JsonArray days = new JsonArray();
			for (long day = parseDay(req.param("endTime")); day >= parseDay(req.param("openTime")); day -= DAY) {
				List<JsonObject> records = gateRecords(store, str(st, "userId"), day, day + DAY);
				if (!records.isEmpty()) {
					days.add(dayOf(st, day, records));
				}
			}
			return Reply.ok(days);
		});
		route(s, HttpUrl.URL_ATTENDANCE_DETAIL, req -> {
			JsonObject r = store.find("gateRecords", "id", req.param("id", ""));
			return r == null ? Reply.fail("10001", "考勤记录不存在") : Reply.ok(gateInfo(store, r));
		});
	}

	/** One student's gate records in [from, to), as AttendanceInfo, by time. */
	private static List<JsonObject> gateRecords(Store store, String userId, long from, long to) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : store.select("gateRecords", r -> userId.equals(str(r, "userId")))) {
			long t = at(r);
			if (t >= from && t < to) {
				out.add(gateInfo(store, r));
			}
		}
		out.sort(Comparator.comparingLong(r -> r.get("timeStamp").getAsLong()));
		return out;
	}

	private static JsonObject gateInfo(Store store, JsonObject r) {
		JsonObject info = r.deepCopy();
		String name = userName(store, str(r, "userId"));
		info.addProperty("userName", name);
		info.addProperty("name", name);
		info.addProperty("timeStamp", at(r));
		info.addProperty("timesec", at(r) / 1000);
		info.addProperty("timetxt", str(r, "time"));
		info.addProperty("intDate", fmt(at(r), "yyyyMMdd"));
		return info;
	}

	private static JsonObject dayOf(JsonObject student, long day, List<JsonObject> records) {
		JsonObject a = new JsonObject();
		a.addProperty("userName", str(student, "userName"));
		a.addProperty("dateString", fmt(day, "yyyy-MM-dd"));
		a.add("kaoQingRecord", Reply.tree(records));
		return a;
	}

	private static boolean onLeave(Store store, String studentId, long day) {
		return !store.select("leaves", l -> studentId.equals(str(l, "stId")) && l.get("approve").getAsInt() == 1
				&& leaveFrom(l) < day + DAY && leaveTo(l) >= day).isEmpty();
	}

	private static long leaveFrom(JsonObject l) {
		return l.has("openTime") ? l.get("openTime").getAsLong() : at(l.get("day").getAsInt(), str(l, "from"));
	}

	private static long leaveTo(JsonObject l) {
		return l.has("endTime") ? l.get("endTime").getAsLong() : at(l.get("day").getAsInt(), str(l, "to"));
	}

	private static void leave(StubServer s, Store store) {
		route(s, HttpUrl.URL_LEAVE_ADD, req -> {
			String cause = req.param("cause", "");
			long open = Long.parseLong(req.param("openTime", "0"));
			long end = Long.parseLong(req.param("endTime", "0"));
			if (cause.isEmpty() || cause.length() > 500) {
				return Reply.fail("10001", "请假原因不能为空且不能超过500字");
			}
			if (store.find("students", "userId", req.param("stId", "")) == null || open <= 0 || end < open) {
				return Reply.fail("10001", "请假信息不完整");
			}
			JsonObject l = new JsonObject();
			l.addProperty("id", store.nextId());
			for (String k : new String[]{"type", "stId", "paId", "classId", "cause"}) {
				l.addProperty(k, req.param(k));
			}
			l.addProperty("openTime", open);
			l.addProperty("endTime", end);
			l.addProperty("approve", 0);
			store.insert("leaves", l);
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_QUERY_LEAVE_PARENT, req -> leaves(store, req, l -> req.param("stId", "").equals(str(l, "stId"))));
		route(s, HttpUrl.URL_QUERY_LEAVE_TEACHER, req -> leaves(store, req, l -> req.param("classId", "").equals(str(l, "classId"))));
		route(s, HttpUrl.URL_LEAVE_AUDIT, req -> {
			JsonObject l = store.find("leaves", "id", req.param("id", ""));
			int approve = req.intParam("approve", 0);
			if (l == null) {
				return Reply.fail("10001", "请假条不存在");
			}
			if (l.get("approve").getAsInt() != 0 || (approve != 1 && approve != 2)) {
				return Reply.fail("10001", "该请假条已审批");
			}
			l.addProperty("approve", approve);
			l.addProperty("auditUserId", req.param("userId"));
			return Reply.ok(null);
		});
	}

	/** Leave requests overlapping startDate..endDate (yyyyMMdd), newest first, one page. */
	private static Reply leaves(Store store, Req req, Predicate<JsonObject> whose) {
		long from = parseDay(req.param("startDate"));
		long to = parseDay(req.param("endDate")) + DAY;
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject l : store.select("leaves", whose)) {
			if (leaveFrom(l) < to && leaveTo(l) >= from) {
				JsonObject c = l.deepCopy();
				c.addProperty("openTime", leaveFrom(l));
				c.addProperty("endTime", leaveTo(l));
				c.addProperty("studentName", userName(store, str(l, "stId")));
				out.add(c);
			}
		}
		out.sort(Comparator.comparingLong((JsonObject l) -> l.get("openTime").getAsLong()).reversed());
		return Reply.ok(page(out, req));
	}

	// ---- dorm attendance ----

	private static void dorm(StubServer s, Store store) {
		route(s, HttpUrl.URL_DORM_LIST, req -> {
			String roomName = req.param("roomName", "");
			int state = dormState(req.intParam("dormAttendanceType", 0));
			JsonArray rooms = new JsonArray();
			for (JsonObject room : store.select("dormRooms", r -> req.param("schoolId", "").equals(str(r, "schoolId"))
					&& str(r, "dormitoryName").contains(roomName))) {
				List<JsonObject> records = dormRecords(store, req, r -> str(room, "dormitoryId").equals(str(r, "roomId")));
				if (state < 0 || records.stream().anyMatch(r -> r.get("attendState").getAsInt() == state)) {
					rooms.add(roomInfo(store, room, records, req));
				}
			}
			List<JsonObject> list = new ArrayList<>();
			rooms.forEach(r -> list.add(r.getAsJsonObject()));
			return Reply.ok(page(list, req));
		});
		route(s, HttpUrl.URL_DORM_DETAIL, req -> {
			JsonObject data;
			List<JsonObject> records;
			String roomId = req.param("roomId");
			if (roomId != null && !roomId.isEmpty()) {
				JsonObject room = store.find("dormRooms", "dormitoryId", roomId);
				if (room == null) {
					return Reply.fail("10001", "宿舍不存在");
				}
				records = dormRecords(store, req, r -> roomId.equals(str(r, "roomId")));
				data = roomInfo(store, room, records, req);
			} else {
				int state = dormState(req.intParam("dormAttendanceType", 0));
				records = dormRecords(store, req, r -> req.param("userId", "").equals(str(r, "userId"))
						&& (state < 0 || r.get("attendState").getAsInt() == state));
				data = new JsonObject();
			}
			records.sort(Comparator.comparingLong((JsonObject r) -> r.get("attendanceDate").getAsLong()).reversed());
			data.add("stuAtndRecordList", Reply.tree(page(records, req).get("list")));
			return Reply.ok(data);
		});
		route(s, HttpUrl.URL_DORM_UPDATE_STATUS, req -> {
			JsonObject r = store.find("dormRecords", "atndInfoId", req.param("id", ""));
			int state = req.intParam("attendState", -1);
			if (r == null || state < 0 || state > 2) {
				return Reply.fail("10001", "考勤记录不存在");
			}
			r.addProperty("attendState", state);
			return Reply.ok(null);
		});
		route(s, HttpUrl.URL_DORM_PUSH, req -> {
			JsonObject r = store.find("dormRecords", "atndInfoId", req.param("atndInfoId", ""));
			if (r == null) {
				return Reply.fail("10001", "考勤记录不存在");
			}
			JsonObject push = new JsonObject();
			push.addProperty("bizType", 29);
			push.addProperty("bizId", str(r, "atndInfoId"));
			push.addProperty("studentId", str(r, "userId"));
			store.insert("dormPushes", push);
			return Reply.ok(null);
		});
		s.route("/files/dorm/", req -> store.find("dormRecords", "atndInfoId", photoId(req)) == null ? null : store.file(PHOTO));
	}

	/** The picker's index (0 all, 1 normal, 2 absent, 3 leave) as attendState, -1 for all. */
	private static int dormState(int index) {
		return index == 1 ? 1 : index == 2 ? 0 : index == 3 ? 2 : -1;
	}

	/** Dorm records in queryBeginTime..queryEndTime (day starts, the end day included), of the period. */
	private static List<JsonObject> dormRecords(Store store, Req req, Predicate<JsonObject> which) {
		long from = Long.parseLong(req.param("queryBeginTime", "0"));
		long to = Long.parseLong(req.param("queryEndTime", "0")) + DAY;
		int period = req.intParam("scheduleType", 0);
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : store.select("dormRecords", which)) {
			long day = dayStart(r.get("day").getAsInt());
			if (day >= from && day < to && (period == 0 || r.get("scheduleType").getAsInt() == period)) {
				JsonObject c = r.deepCopy();
				c.addProperty("userName", userName(store, str(r, "userId")));
				c.addProperty("attendanceDate", day);
				c.addProperty("attendanceDateStr", fmt(day, "MM月dd日"));
				c.addProperty("dbCreateTime", str(r, "time").isEmpty() ? 0 : at(r));
				c.addProperty("kaoQinUrl", str(r, "time").isEmpty() ? "" : "http://" + StubServer.HOST + "/files/dorm/" + str(r, "atndInfoId") + ".jpg");
				c.add("mobileList", parents(store, str(r, "userId")));
				out.add(c);
			}
		}
		return out;
	}

	private static JsonObject roomInfo(Store store, JsonObject room, List<JsonObject> records, Req req) {
		JsonObject d = new JsonObject();
		for (String k : new String[]{"dormitoryId", "dormitoryName", "dormitoryGender", "managerName"}) {
			d.add(k, room.get(k));
		}
		d.addProperty("totalPeople", room.getAsJsonArray("students").size());
		d.addProperty("normalTotal", records.stream().filter(r -> r.get("attendState").getAsInt() == 1).count());
		d.addProperty("notPunchTotal", records.stream().filter(r -> r.get("attendState").getAsInt() == 0).count());
		d.addProperty("leaveTotal", records.stream().filter(r -> r.get("attendState").getAsInt() == 2).count());
		d.addProperty("atndState", records.stream().anyMatch(r -> r.get("attendState").getAsInt() == 0) ? 0 : 1);
		d.addProperty("statisticDateStr", fmt(Long.parseLong(req.param("queryBeginTime", "0")), "yyyy-MM-dd"));
		return d;
	}

	/** The parents of a student as UserInfo (name, mobile). */
	private static JsonArray parents(Store store, String studentId) {
		JsonArray out = new JsonArray();
		JsonObject st = store.find("students", "userId", studentId);
		if (st != null && st.has("parentIds")) {
			for (JsonElement id : st.getAsJsonArray("parentIds")) {
				JsonObject u = store.find("users", "userId", id.getAsString());
				if (u != null) {
					JsonObject p = new JsonObject();
					p.addProperty("id", str(u, "userId"));
					p.addProperty("name", str(u, "userName"));
					p.addProperty("mobile", str(u, "mobile"));
					out.add(p);
				}
			}
		}
		return out;
	}

	// ---- photo attendance ----

	private static void photo(StubServer s, Store store) {
		route(s, HttpUrl.URL_PHOTO_ATTENDANCE_CLASS, req -> {
			long day = dayStartOf(Long.parseLong(req.param("date", "0")));
			List<JsonObject> students = store.select("students", st -> req.param("classId", "").equals(str(st, "classId")));
			JsonArray perStudent = new JsonArray();
			int normal = 0;
			int abnormal = 0;
			int leave = 0;
			for (JsonObject st : students) {
				List<JsonObject> records = photoRecords(store, r -> str(st, "userId").equals(str(r, "studentId")), day, day + DAY);
				if (onLeave(store, str(st, "userId"), day)) {
					leave++;
				} else if (!records.isEmpty() && records.stream().allMatch(r -> r.get("attendanceStateType").getAsInt() == 1)) {
					normal++;
				} else {
					abnormal++;
				}
				perStudent.add(studentRecords(st, records));
			}
			JsonObject data = new JsonObject();
			data.addProperty("statisticDate", day);
			data.addProperty("totalPeople", students.size());
			data.addProperty("normalTotal", normal);
			data.addProperty("abnormalTotal", abnormal);
			data.addProperty("leaveTotal", leave);
			data.addProperty("attendance", students.isEmpty() ? 0 : Math.round(normal * 1000.0 / students.size()) / 10.0);
			data.add("studentAttendRecordList", perStudent);
			return Reply.ok(data);
		});
		route(s, HttpUrl.URL_PHOTO_ATTENDANCE_TEACHER_RECORD, req -> {
			long day = dayStartOf(Long.parseLong(req.param("date", "0")));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject st : store.select("students", x -> req.param("classId", "").equals(str(x, "classId")))) {
				List<JsonObject> records = photoRecords(store, r -> str(st, "userId").equals(str(r, "studentId")), day, day + DAY);
				if (!records.isEmpty()) {
					out.add(studentRecords(st, records));
				}
			}
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_PHOTO_ATTENDANCE_ABNORMAL_RECORD, req -> {
			long day = dayStartOf(Long.parseLong(req.param("date", "0")));
			Set<String> ids = new LinkedHashSet<>();
			store.select("students", x -> req.param("classId", "").equals(str(x, "classId"))).forEach(x -> ids.add(str(x, "userId")));
			return Reply.ok(page(photoRecords(store, r -> ids.contains(str(r, "studentId"))
					&& r.get("attendanceStateType").getAsInt() != 1, day, day + DAY), req));
		});
		route(s, HttpUrl.URL_PHOTO_ATTENDANCE_STUDENT, req -> {
			int state = req.intParam("state", 0);
			int schedule = req.intParam("scheduleType", 0);
			return Reply.ok(page(photoMonth(store, req, r -> (state == 0 || r.get("attendanceStateType").getAsInt() == state)
					&& (schedule == 0 || r.get("attendScheduleType").getAsInt() == schedule)), req));
		});
		route(s, HttpUrl.URL_PHOTO_ATTENDANCE_STUDENT_RECORD, req -> Reply.ok(page(photoMonth(store, req, r -> true), req)));
		route(s, HttpUrl.URL_PHOTO_ATTENDANCE_SCHEDULE_TYPE, req -> Reply.ok(store.table("photoScheduleTypes")));
		route(s, HttpUrl.URL_PHOTO_ATTENDANCE_PUSH_DETAIL, req -> {
			JsonObject r = store.find("photoRecords", "recoreId", req.param("id", ""));
			if (r == null) {
				return Reply.fail("10001", "考勤记录不存在");
			}
			JsonObject info = new JsonObject();
			info.addProperty("kaoQinUrl", photoUrl(r));
			info.addProperty("userName", userName(store, str(r, "studentId")));
			info.addProperty("timeStamp", at(r));
			return Reply.ok(info);
		});
		s.route("/files/photo/", req -> store.find("photoRecords", "recoreId", photoId(req)) == null ? null : store.file(PHOTO));
	}

	private static List<JsonObject> photoRecords(Store store, Predicate<JsonObject> which, long from, long to) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : store.select("photoRecords", which)) {
			if (at(r) >= from && at(r) < to) {
				JsonObject c = r.deepCopy();
				c.addProperty("studentName", userName(store, str(r, "studentId")));
				c.addProperty("attendTime", at(r));
				c.addProperty("attendanceDateStr", fmt(at(r), "yyyy-MM-dd HH:mm"));
				c.addProperty("attendanceState", new String[]{"", "正常", "未打卡", "迟到", "早退"}[r.get("attendanceStateType").getAsInt()]);
				c.addProperty("imageUrl", photoUrl(r));
				out.add(c);
			}
		}
		out.sort(Comparator.comparingLong(r -> r.get("attendTime").getAsLong()));
		return out;
	}

	/** The record a photo URL (/files/photo/&lt;id&gt;.jpg, /files/dorm/&lt;id&gt;.jpg) names. */
	private static String photoId(Req req) {
		return req.path.substring(req.path.lastIndexOf('/') + 1).replace(".jpg", "");
	}

	private static String photoUrl(JsonObject r) {
		return "http://" + StubServer.HOST + "/files/photo/" + str(r, "recoreId") + ".jpg";
	}

	private static JsonObject studentRecords(JsonObject student, List<JsonObject> records) {
		JsonObject o = new JsonObject();
		o.addProperty("studentId", str(student, "userId"));
		o.addProperty("studentName", str(student, "userName"));
		o.add("attendRecordList", Reply.tree(records));
		return o;
	}

	/** A student's photo records of year/month, one entry a day with records, newest first. */
	private static List<JsonObject> photoMonth(Store store, Req req, Predicate<JsonObject> filter) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(req.intParam("year", 1970), req.intParam("month", 1) - 1, 1);
		long from = c.getTimeInMillis();
		c.add(Calendar.MONTH, 1);
		String studentId = req.param("studentId", "");
		List<JsonObject> out = new ArrayList<>();
		for (long day = c.getTimeInMillis() - DAY; day >= from; day -= DAY) {
			List<JsonObject> records = photoRecords(store, r -> studentId.equals(str(r, "studentId")) && filter.test(r), day, day + DAY);
			if (!records.isEmpty()) {
				JsonObject d = new JsonObject();
				d.addProperty("attendDate", day);
				d.add("oneDayAttendanceList", Reply.tree(records));
				out.add(d);
			}
		}
		return out;
	}

	// ---- daily performance, timetable ----

	private static void daily(StubServer s, Store store) {
		route(s, HttpUrl.URL_DAILY_LIST, req -> {
			Predicate<JsonObject> whose;
			if ("1".equals(req.param("userType"))) {
				whose = d -> req.param("loginUserId", "").equals(str(d, "studentId"));
			} else {
				Set<String> classes = strings(req.json, "classIds");
				whose = d -> classes.contains(str(d, "classId"));
			}
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject d : store.select("dailies", whose)) {
				out.add(daily(d));
			}
			out.sort(Comparator.comparingLong((JsonObject d) -> d.get("appraiseDate").getAsLong()).reversed());
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_DAILY_DETAIL, req -> {
			JsonObject d = store.find("dailies", "id", req.param("id", ""));
			return d == null ? Reply.fail("10001", "记录不存在") : Reply.ok(daily(d));
		});
	}

	private static JsonObject daily(JsonObject d) {
		JsonObject c = d.deepCopy();
		long day = dayStart(d.get("day").getAsInt());
		c.addProperty("appraiseDate", day);
		c.addProperty("createTime", day + 16 * 3600 * 1000L);
		return c;
	}

	private static void course(StubServer s, Store store) {
		route(s, HttpUrl.URL_COURSE_LIST, req -> {
			int type = req.intParam("searchType", 1);
			String classId = req.param("classId", "");
			if (type == 2) {
				JsonObject st = store.find("students", "userId", req.param("stuId", ""));
				classId = st == null ? "" : str(st, "classId");
			}
			String cls = classId;
			List<JsonObject> courses = store.select("courses", c -> type == 3
					? req.param("teaId", "").equals(str(c, "teacherId")) : cls.equals(str(c, "classId")));
			List<JsonObject> hours = new ArrayList<>();
			for (JsonObject c : courses) {
				JsonObject hour = hours.stream().filter(h -> h.get("courseHourId").equals(c.get("courseHourId"))).findFirst().orElse(null);
				if (hour == null) {
					hour = new JsonObject();
					hour.add("courseHourId", c.get("courseHourId"));
					hour.add("startTime", c.get("startTime"));
					hour.add("endTime", c.get("endTime"));
					hour.add("perCourseList", new JsonArray());
					hours.add(hour);
				}
				JsonObject bean = c.deepCopy();
				bean.addProperty("className", className(store, str(c, "classId")));
				bean.add("courseList", new JsonArray());
				hour.getAsJsonArray("perCourseList").add(bean);
			}
			hours.sort(Comparator.comparingInt(h -> h.get("courseHourId").getAsInt()));
			JsonObject data = new JsonObject();
			data.add("list", Reply.tree(hours));
			return Reply.ok(data);
		});
	}

	// ---- exam scores ----

	private static void score(StubServer s, Store store) {
		route(s, HttpUrl.URL_SCORE_LIST, req -> {
			boolean student = "1".equals(req.param("userType"));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject e : store.select("exams", e -> req.param("classId", "").equals(str(e, "classId")))) {
				JsonObject info = new JsonObject();
				info.add("id", e.get("id"));
				info.add("examName", e.get("examName"));
				info.add("examType", e.get("examType"));
				info.addProperty("subName", e.getAsJsonArray("subjects").size() + "科");
				info.addProperty("examDate", dayStart(e.get("day").getAsInt()));
				info.addProperty("examDateStr", fmt(dayStart(e.get("day").getAsInt()), "yyyy-MM-dd"));
				double[] totals = totals(store, e);
				info.addProperty("avgScore", avg(totals));
				boolean scored = !store.select("scores", x -> req.param("userId", "").equals(str(x, "userId")) && str(e, "id").equals(str(x, "examId"))).isEmpty();
				info.addProperty("totalScore", student && scored ? num(total(store, e, req.param("userId", ""))) : "");
				out.add(info);
			}
			out.sort(Comparator.comparingLong((JsonObject i) -> i.get("examDate").getAsLong()).reversed());
			return Reply.ok(page(out, req));
		});
		route(s, HttpUrl.URL_SCORE_DETIAL_PARENT, req -> {
			JsonObject e = store.find("exams", "id", req.param("examId", ""));
			String userId = req.param("userId", "");
			if (e == null || store.select("scores", x -> userId.equals(str(x, "userId")) && str(e, "id").equals(str(x, "examId"))).isEmpty()) {
				return Reply.fail("10001", "没有该学生的成绩");
			}
			JsonObject card = new JsonObject();
			card.add("examName", e.get("examName"));
			card.add("examYear", e.get("examYear"));
			card.add("examTerm", e.get("examTerm"));
			card.addProperty("examDate", dayStart(e.get("day").getAsInt()));
			card.add("showPage", e.get("showPage"));
			double[] totals = totals(store, e);
			double mine = total(store, e, userId);
			card.addProperty("totalScore", num(mine));
			card.addProperty("classAvgTotalScore", avg(totals));
			card.addProperty("gradeAvgTotalScore", avg(totals));
			card.addProperty("classRank", String.valueOf(rank(totals, mine)));
			card.addProperty("examRank", String.valueOf(rank(totals, mine)));
			JsonArray subjects = new JsonArray();
			for (JsonElement sid : e.getAsJsonArray("subjects")) {
				double[] all = subjectScores(store, e, sid.getAsString());
				double score = score(store, e, userId, sid.getAsString());
				JsonObject sc = new JsonObject();
				sc.addProperty("subjectId", sid.getAsString());
				sc.addProperty("subjectName", subjectName(store, sid.getAsString()));
				sc.addProperty("subjectScore", num(score));
				sc.addProperty("subjectClassAvgScore", avg(all));
				sc.addProperty("subjectGradeAvgScore", avg(all));
				sc.addProperty("subjectAvgScore", avg(all));
				sc.addProperty("subjectClassRank", String.valueOf(rank(all, score)));
				sc.addProperty("subjectTotalRank", String.valueOf(rank(all, score)));
				subjects.add(sc);
			}
			card.add("scoreList", subjects);
			return Reply.ok(card);
		});
		route(s, HttpUrl.URL_SCORE_DETIAL_TEACHER, req -> {
			JsonObject e = store.find("exams", "id", req.param("examId", ""));
			if (e == null) {
				return Reply.fail("10001", "考试不存在");
			}
			JsonObject d = examHeader(e);
			List<String> titles = new ArrayList<>();
			for (JsonElement sid : e.getAsJsonArray("subjects")) {
				titles.add(subjectName(store, sid.getAsString()));
			}
			titles.add("总分");
			titles.add("班排");
			d.add("titleName", Reply.tree(titles));
			double[] totals = totals(store, e);
			JsonArray rows = new JsonArray();
			List<String> avgRow = new ArrayList<>();
			for (JsonElement sid : e.getAsJsonArray("subjects")) {
				avgRow.add(avg(subjectScores(store, e, sid.getAsString())));
			}
			avgRow.add(avg(totals));
			for (JsonObject st : store.select("students", x -> str(e, "classId").equals(str(x, "classId")))) {
				String uid = str(st, "userId");
				List<String> cells = new ArrayList<>();
				for (JsonElement sid : e.getAsJsonArray("subjects")) {
					cells.add(num(score(store, e, uid, sid.getAsString())));
				}
				double total = total(store, e, uid);
				cells.add(num(total));
				cells.add(String.valueOf(rank(totals, total)));
				JsonObject row = new JsonObject();
				row.addProperty("userId", uid);
				row.addProperty("userName", str(st, "userName"));
				row.add("scoreDetailList", Reply.tree(cells));
				rows.add(row);
			}
			d.add("stuScoreList", rows);
			d.add("avgSocre", Reply.tree(avgRow));
			d.add("classAvgScore", Reply.tree(avgRow));
			d.add("gradeAvgScore", Reply.tree(avgRow));
			return Reply.ok(d);
		});
		route(s, HttpUrl.URL_EXAM_DETAIL, req -> {
			JsonObject e = store.find("exams", "id", req.param("examId", ""));
			return e == null ? Reply.fail("10001", "考试不存在") : Reply.ok(examHeader(e));
		});
	}

	private static JsonObject examHeader(JsonObject e) {
		JsonObject d = new JsonObject();
		for (String k : new String[]{"examName", "examYear", "examTerm", "examType"}) {
			d.addProperty(k, str(e, k));
		}
		long date = dayStart(e.get("day").getAsInt());
		d.addProperty("examDate", date);
		d.addProperty("dateStr", fmt(date, "yyyy-MM-dd"));
		d.addProperty("isShowDate", "1");
		d.addProperty("isShowRank", "1");
		return d;
	}

	private static double score(Store store, JsonObject exam, String userId, String subjectId) {
		return store.select("scores", x -> str(exam, "id").equals(str(x, "examId")) && userId.equals(str(x, "userId"))
				&& subjectId.equals(str(x, "subjectId"))).stream().mapToDouble(x -> x.get("score").getAsDouble()).sum();
	}

	private static double total(Store store, JsonObject exam, String userId) {
		return store.select("scores", x -> str(exam, "id").equals(str(x, "examId")) && userId.equals(str(x, "userId")))
				.stream().mapToDouble(x -> x.get("score").getAsDouble()).sum();
	}

	/** Every examinee's total of the exam. */
	private static double[] totals(Store store, JsonObject exam) {
		Set<String> users = new LinkedHashSet<>();
		store.select("scores", x -> str(exam, "id").equals(str(x, "examId"))).forEach(x -> users.add(str(x, "userId")));
		return users.stream().mapToDouble(u -> total(store, exam, u)).toArray();
	}

	private static double[] subjectScores(Store store, JsonObject exam, String subjectId) {
		return store.select("scores", x -> str(exam, "id").equals(str(x, "examId")) && subjectId.equals(str(x, "subjectId")))
				.stream().mapToDouble(x -> x.get("score").getAsDouble()).toArray();
	}

	private static int rank(double[] all, double mine) {
		int better = 0;
		for (double v : all) {
			if (v > mine) {
				better++;
			}
		}
		return better + 1;
	}

	private static String avg(double[] all) {
		double sum = 0;
		for (double v : all) {
			sum += v;
		}
		return all.length == 0 ? "" : num(Math.round(sum * 10 / all.length) / 10.0);
	}

	static String num(double v) {
		return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	// ---- shared helpers (PublishingHandlers uses them too) ----

	/** Routes a call that needs a signed-in user: an unknown token gets the expiry answer. */
	static void route(StubServer s, String url, StubServer.Handler h) {
		s.route(url, req -> req.user() == null ? Reply.expired() : h.handle(req));
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** One page (pageNum from 1, pageSize) of a list, as {"list": [...], "total": n}. */
	static JsonObject page(List<JsonObject> all, Req req) {
		int size = Math.max(1, req.intParam("pageSize", 20));
		int from = Math.max(0, (req.intParam("pageNum", 1) - 1) * size);
		JsonObject data = new JsonObject();
		data.add("list", Reply.tree(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
		data.addProperty("total", all.size());
		return data;
	}

	/** The strings of a JSON-array field of the body (or of a comma list in a parameter). */
	static Set<String> strings(JsonObject body, String field) {
		Set<String> out = new LinkedHashSet<>();
		JsonElement e = body == null ? null : body.get(field);
		if (e != null && e.isJsonPrimitive()) {
			String text = e.getAsString().trim();
			e = text.startsWith("[") ? JsonParser.parseString(text) : null;
			if (e == null) {
				for (String part : text.split(",")) {
					if (!part.trim().isEmpty()) {
						out.add(part.trim());
					}
				}
			}
		}
		if (e != null && e.isJsonArray()) {
			e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
		}
		return out;
	}

	static String userName(Store store, String userId) {
		JsonObject u = store.find("users", "userId", userId == null ? "" : userId);
		return u == null ? "" : str(u, "userName");
	}

	static String className(Store store, String classId) {
		JsonObject c = store.find("classes", "classId", classId == null ? "" : classId);
		return c == null ? "" : str(c, "className");
	}

	static String subjectName(Store store, String subjectId) {
		JsonObject c = store.find("subjects", "subjectId", subjectId == null ? "" : subjectId);
		return c == null ? "" : str(c, "subjectDetailName");
	}

	/** Midnight of today plus offset days. */
	static long dayStart(int offset) {
		return dayStartOf(System.currentTimeMillis()) + offset * DAY;
	}

	static long dayStartOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long at(int dayOffset, String hhmm) {
		long t = dayStart(dayOffset);
		if (hhmm != null && hhmm.contains(":")) {
			String[] p = hhmm.split(":");
			t += (Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1])) * 60000L;
		}
		return t;
	}

	/** The time of a seed record: its day offset and "time". */
	static long at(JsonObject r) {
		return at(r.get("day").getAsInt(), str(r, "time"));
	}

	/** A yyyyMMdd day as the time of its midnight. */
	static long parseDay(String yyyyMMdd) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd).getTime();
		} catch (Exception e) {
			return dayStart(0);
		}
	}

	static String fmt(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
