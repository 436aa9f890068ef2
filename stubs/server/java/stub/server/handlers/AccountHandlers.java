// Stand-in for the school server's account side: registering with an SMS code (the code is kept
// here, not sent, and checked on use), joining a class, passwords, phone numbers, class QR codes,
// push messages and system notices.
package stub.server.handlers;

import com.altetro.rebirth.loaddata.HttpUrl;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import stub.server.Reply;
import stub.server.Store;
import stub.server.StubServer;

import static stub.server.handlers.LoginHandlers.str;

public final class AccountHandlers {
	/** The key the app appends to the login password before Base64 (ModifyTelnumActivity). */
	private static final String PASSWORD_KEY = "YOUR_PASSWORD_KEY";
	private static final Random RANDOM = new Random();

	private AccountHandlers() {
	}

	public static void register(StubServer s) {
		Store store = s.store();
		s.route(HttpUrl.URL_REGISTER_GET_SMS_CODE, req -> {
			if (store.find("users", "mobile", req.param("mobile", "")) != null) {
				return Reply.fail("10003", "该手机号已注册");
			}
			sendCode(store, req.param("mobile"), "register");
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_REGISTER, req -> {
			String mobile = req.param("mobile", "");
			if (!useCode(store, mobile, "register", req.param("validateCode"))) {
				return Reply.fail("10004", "验证码错误");
			}
			if (store.find("users", "mobile", mobile) != null) {
				return Reply.fail("10003", "该手机号已注册");
			}
			JsonObject user = new JsonObject();
			user.addProperty("userId", store.nextId());
			user.addProperty("account", mobile);
			user.addProperty("pwd", req.param("password"));
			user.addProperty("userName", "");
			user.addProperty("userType", "-1");
			user.addProperty("userCode", "");
			user.addProperty("gender", "0");
			user.addProperty("mobile", mobile);
			user.addProperty("avatarUrl", "");
			store.insert("users", user);
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_FIND_SCHOOL_INFO, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			JsonObject cls = store.find("classes", "classCode", req.param("classCode", ""));
			if (cls == null) {
				return Reply.fail("10005", "班级码不存在");
			}
			JsonObject info = cls.deepCopy();
			JsonObject grade = store.find("grades", "gradeId", str(cls, "gradeId"));
			info.addProperty("learnPeriod", grade == null ? null : str(grade, "learnPeriod"));
			return Reply.ok(info);
		});
		s.route(HttpUrl.URL_STUDENT_LIST, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			String classId = req.param("classId", "");
			String name = req.param("userName", "");
			JsonArray students = new JsonArray();
			for (JsonObject st : store.select("students", o -> classId.equals(str(o, "classId")) && str(o, "userName").contains(name))) {
				JsonObject info = new JsonObject();
				info.addProperty("id", str(st, "userId"));
				info.addProperty("name", str(st, "userName"));
				info.addProperty("studentNum", str(st, "userId"));
				info.addProperty("classId", classId);
				students.add(info);
			}
			return Reply.ok(list(students));
		});
		s.route(HttpUrl.URL_APPLY, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			String userId = req.param("userId", "");
			String classId = req.param("deptId", "");
			if (!store.select("roles", r -> userId.equals(str(r, "userId")) && classId.equals(str(r, "classId"))
					&& req.param("userType", "").equals(str(r, "userType"))).isEmpty()) {
				return Reply.fail("10006", "您已是该班级成员");
			}
			JsonObject apply = new JsonObject();
			apply.addProperty("id", store.nextId());
			apply.addProperty("status", "0");
			apply.addProperty("classId", classId);
			for (String k : new String[] {"userId", "schoolId", "name", "userType", "gender", "subjectId", "familyRole", "childId", "stuNum"}) {
				apply.addProperty(k, req.param(k));
			}
			store.insert("applies", apply);
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_GET_SMS_CODE, req -> {
			if (store.find("users", "mobile", req.param("mobile", "")) == null) {
				return Reply.fail("10007", "该手机号未注册");
			}
			sendCode(store, req.param("mobile"), "reset");
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_PASSWORD_RESET, req -> {
			JsonObject user = store.find("users", "mobile", req.param("mobile", ""));
			if (user == null || !useCode(store, req.param("mobile"), "reset", req.param("validateCode"))) {
				return Reply.fail("10004", "验证码错误");
			}
			user.addProperty("pwd", req.param("password"));
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_MODIFY_PASSWD, req -> {
			JsonObject user = req.user();
			if (user == null) {
				return Reply.fail1(Reply.EXPIRED, "登录已过期");
			}
			if (!str(user, "pwd").equals(req.param("oldPasswd"))) {
				return Reply.fail1("10002", "原密码错误");
			}
			user.addProperty("pwd", req.param("newPasswd"));
			return Reply.ok1(null).with("result", true);
		});
		s.route(HttpUrl.URL_CHILD_LIST, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			JsonArray children = new JsonArray();
			for (JsonObject st : children(store, req.param("userId", ""))) {
				JsonObject child = new JsonObject();
				child.addProperty("id", str(st, "userId"));
				child.addProperty("name", str(st, "userName"));
				children.add(child);
			}
			return Reply.ok(list(children));
		});
		s.route(HttpUrl.URL_MODIFY_STUDENT_PASSWORD, req -> {
			if (req.user() == null) {
				return Reply.fail1(Reply.EXPIRED, "登录已过期");
			}
			String childId = req.param("childId", "");
			JsonObject child = store.find("users", "userId", childId);
			if (child == null || children(store, req.param("parentId", "")).stream().noneMatch(st -> childId.equals(str(st, "userId")))) {
				return Reply.fail1("10008", "不是您的孩子");
			}
			child.addProperty("pwd", req.param("newPasswd"));
			return Reply.ok1(null).with("result", true);
		});
		s.route(HttpUrl.URL_MODIFY_TELNUM_CODE, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			if (store.find("users", "mobile", req.param("mobile", "")) != null) {
				return Reply.fail("10003", "该手机号已被使用");
			}
			sendCode(store, req.param("mobile"), "telnum");
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_MODIFY_TELNUM, req -> {
			JsonObject user = req.user();
			if (user == null) {
				return Reply.expired();
			}
			String pwd = new String(Base64.getMimeDecoder().decode(req.param("pwd", "")), StandardCharsets.UTF_8);
			if (!pwd.equals(str(user, "pwd") + PASSWORD_KEY)) {
				return Reply.fail("10002", "登录密码错误");
			}
			String mobile = req.param("mobile", "");
			if (!useCode(store, mobile, "telnum", req.param("validateCode"))) {
				return Reply.fail("10004", "验证码错误");
			}
			if (str(user, "mobile").equals(str(user, "account"))) {
				user.addProperty("account", mobile);
			}
			user.addProperty("mobile", mobile);
			return Reply.ok(true);
		});
		s.route(HttpUrl.URL_QUERY_QRCODE_LIST, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			JsonArray codes = new JsonArray();
			for (String classId : req.param("classIds", "").split(",")) {
				JsonObject cls = store.find("classes", "classId", classId);
				if (cls != null) {
					JsonObject code = new JsonObject();
					code.addProperty("classId", classId);
					code.addProperty("classCode", str(cls, "classCode"));
					code.addProperty("qrcodeUrl", qrcodeUrl(store, str(cls, "classCode")));
					codes.add(code);
				}
			}
			return Reply.ok(list(codes));
		});
		s.route(HttpUrl.URL_FIND_MESSAGE_LIST, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			return Reply.ok(list(Reply.tree(pushMessages(store, req.param("userId", "")))));
		});
		s.route(HttpUrl.URL_DELETE_PUSH_MESSAGE, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			store.delete("pushMessages", m -> req.param("userId", "").equals(str(m, "userId")));
			return Reply.ok(null);
		});
		s.route(HttpUrl.URL_MESSAGE_LIST, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			int size = req.intParam("pageSize", 10);
			List<JsonObject> page = store.select("individualNotices", n -> req.param("userId", "").equals(str(n, "userId"))).stream()
					.sorted(Comparator.comparingLong((JsonObject n) -> n.get("createTime").getAsLong()).reversed())
					.skip((long) (req.intParam("pageNum", 1) - 1) * size).limit(size).collect(Collectors.toList());
			return Reply.ok(list(Reply.tree(page)));
		});
		s.route(HttpUrl.URL_EMPTY_MY_MSG_LIST, req -> {
			if (req.user() == null) {
				return Reply.expired();
			}
			store.delete("individualNotices", n -> req.param("userId", "").equals(str(n, "userId")));
			return Reply.ok(null);
		});
	}

	/** A user's push messages, newest first. */
	static List<JsonObject> pushMessages(Store store, String userId) {
		return store.select("pushMessages", m -> userId.equals(str(m, "userId"))).stream()
				.sorted(Comparator.comparingLong((JsonObject m) -> m.get("sendTime").getAsLong()).reversed())
				.collect(Collectors.toList());
	}

	private static List<JsonObject> children(Store store, String parentId) {
		return store.select("students", st -> {
			for (JsonElement p : st.getAsJsonArray("parentIds")) {
				if (p.getAsString().equals(parentId)) {
					return true;
				}
			}
			return false;
		});
	}

	/** The "SMS": a new code for the mobile and purpose, kept in the smsCodes table. */
	private static void sendCode(Store store, String mobile, String purpose) {
		store.delete("smsCodes", c -> mobile.equals(str(c, "mobile")) && purpose.equals(str(c, "purpose")));
		JsonObject code = new JsonObject();
		code.addProperty("mobile", mobile);
		code.addProperty("purpose", purpose);
		code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
		store.insert("smsCodes", code);
	}

	/** True, and the code used up, when it is the one sent to the mobile for the purpose. */
	private static boolean useCode(Store store, String mobile, String purpose, String code) {
		return store.delete("smsCodes", c -> mobile.equals(str(c, "mobile")) && purpose.equals(str(c, "purpose"))
				&& str(c, "code").equals(code)) > 0;
	}

	/** A class code's image: a square pattern from the code, kept as a file (one per code). */
	private static String qrcodeUrl(Store store, String classCode) throws Exception {
		JsonObject known = store.find("qrcodeImages", "classCode", classCode);
		if (known != null) {
			return str(known, "url");
		}
		BufferedImage img = new BufferedImage(210, 210, BufferedImage.TYPE_INT_RGB);
		Random bits = new Random(classCode.hashCode());
		for (int y = 0; y < 21; y++) {
			for (int x = 0; x < 21; x++) {
				int rgb = bits.nextBoolean() ? 0x000000 : 0xFFFFFF;
				for (int i = 0; i < 100; i++) {
					img.setRGB(x * 10 + i % 10, y * 10 + i / 10, rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		JsonObject record = new JsonObject();
		record.addProperty("classCode", classCode);
		record.addProperty("url", store.putFile(classCode + ".png", png.toByteArray()));
		store.insert("qrcodeImages", record);
		return str(record, "url");
	}

	private static JsonObject list(JsonElement items) {
		JsonObject data = new JsonObject();
		data.add("list", items);
		return data;
	}
}
