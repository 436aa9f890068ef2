// Stand-in for the school server's media side: the class media library (folders, files, block
// uploads), teaching resources (scopes, catalog, likes, favourites, comments, my uploads), articles
// with the file scheduler's uploads, class albums and photos, fees (orders, offline marking, the
// billing request) and the campus video log. Uploads are kept in the Store and listed back.
package stub.server.handlers;

import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.encrypt.DES;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import stub.server.Reply;
import stub.server.Req;
import stub.server.Store;
import stub.server.StubServer;

public final class ResourcesHandlers {
	/** The file scheduler's apps: app code to secret, as the app's two callers sign them. */
	private static final Map<String, String> SCHEDULER_APPS = Map.of("wb", "APP_SECRET_PLACEHOLDER",
			"YOUR_APP_CODE", "YOUR_APP_SECRET");
	private static final String SCHEDULER = "/wbfile/file-scheduler/rest/scheduler/";
	private static final List<String> IMAGE = List.of("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO = List.of("mp4", "3gp", "mov", "avi", "flv");
	/** Block uploads in progress, by upToken. */
	private static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();

	private ResourcesHandlers() {
	}

	private static final class Upload {
		final String suffix;
		final long size;
		final TreeMap<Integer, byte[]> blocks = new TreeMap<>();
		final int count;

		Upload(String suffix, long size, long blockSize) {
			this.suffix = suffix;
			this.size = size;
			this.count = (int) ((size + blockSize - 1) / blockSize);
		}

		String undo() {
			StringBuilder b = new StringBuilder();
			for (int i = 1; i <= count; i++) {
				if (!blocks.containsKey(i)) {
					b.append(b.length() == 0 ? "" : ",").append(i);
				}
			}
			return b.toString();
		}
	}

	public static void register(StubServer s) {
		materials(s);
		resources(s);
		articles(s);
		albums(s);
		payments(s);
		auth(s, HttpUrl.URL_VIDEO_MOTITOR_WRITE_LOG, req -> {
			JsonObject log = new JsonObject();
			log.addProperty("userId", str(req.user(), "userId"));
			log.add("cameras", arr(req, "list"));
			log.addProperty("time", System.currentTimeMillis());
			req.store.insert("videoLookLogs", log);
			return Reply.ok(null);
		});
	}

	// ---- media library ----

	private static void materials(StubServer s) {
		auth(s, HttpUrl.URL_MATERIAL_FOLDER_LIST_BY_PAGE, req -> {
			JsonObject args = args(req);
			List<JsonObject> folders = req.store.select("materialFolders", inScope(args));
			folders.sort(Comparator.comparingLong(f -> num(f, "createTime")));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject f : folders) {
				JsonObject o = f.deepCopy();
				List<JsonObject> files = filesOf(req.store, str(f, "id"));
				o.addProperty("thumbCount", files.size());
				o.addProperty("thumbUrl", files.isEmpty() ? "" : str(files.get(0), "previewImage"));
				out.add(o);
			}
			return Reply.ok(page(out, req, "pageNum", "pageSize"));
		});
		auth(s, HttpUrl.URL_MATERIAL_FOLDER_LIST, req -> Reply.ok(Reply.tree(req.store.select("materialFolders",
				inScope(req.json).and(f -> num(f, "folderType") != 3)))));
		auth(s, HttpUrl.URL_MATERIAL_FILE_LIST, req -> {
			JsonObject args = args(req);
			List<String> folderIds = new ArrayList<>();
			for (JsonObject f : req.store.select("materialFolders", inScope(args))) {
				folderIds.add(str(f, "id"));
			}
			String folderId = str(args, "folderId");
			String audit = str(args, "auditStatus");
			// the article picker's mediaType: 2 pictures, 1 videos
			String media = Map.of("2", "img", "1", "video").getOrDefault(str(args, "mediaType"), "");
			List<JsonObject> files = req.store.select("materials", m -> folderIds.contains(str(m, "folderId"))
					&& (folderId.isEmpty() || folderId.equals(str(m, "folderId")))
					&& (audit.isEmpty() || audit.equals(str(m, "auditStatus")))
					&& (media.isEmpty() || media.equals(mediaType(str(m, "type")))));
			files.sort(Comparator.comparingLong((JsonObject m) -> num(m, "createTime")).reversed());
			return Reply.ok(page(files, req, "pageNum", "pageSize"));
		});
		auth(s, HttpUrl.URL_MATERIAL_FOLDER_ADD, req -> {
			JsonObject f = new JsonObject();
			f.addProperty("id", req.store.nextId());
			f.addProperty("folderType", 2);
			f.addProperty("thumbCount", 0);
			f.addProperty("createTime", System.currentTimeMillis());
			f.addProperty("createUserId", req.param("userId"));
			f.addProperty("classId", req.param("classId", ""));
			f.addProperty("schoolId", req.param("schoolId", ""));
			f.addProperty("description", "");
			copy(req, f, "name", "folderResType");
			return Reply.ok(req.store.insert("materialFolders", f));
		});
		auth(s, HttpUrl.URL_MATERIAL_FOLDER_EDIT, req -> {
			JsonObject f = req.store.find("materialFolders", "id", req.param("id", ""));
			if (f == null) {
				return Reply.fail("10002", "文件夹不存在");
			}
			copy(req, f, "name", "description", "folderResType");
			f.addProperty("modifyTime", System.currentTimeMillis());
			return Reply.ok(f);
		});
		auth(s, HttpUrl.URL_MATERIAL_FOLDER_DELETE, req -> {
			String id = req.path.substring(req.path.lastIndexOf('/') + 1);
			JsonObject f = req.store.find("materialFolders", "id", id);
			if (f == null || num(f, "folderType") != 2) {
				return Reply.fail("10002", "该文件夹不能删除");
			}
			req.store.delete("materialFolders", o -> o == f);
			req.store.delete("materials", m -> id.equals(str(m, "folderId")));
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_MATERIAL_FILE_DELETE, req -> {
			JsonArray ids = arr(req, "resourceIds");
			int n = req.store.delete("materials", m -> req.param("currentFolderId", "").equals(str(m, "folderId"))
					&& has(ids, str(m, "resourceId")));
			return n == 0 ? Reply.fail("10002", "文件不存在") : Reply.ok(null);
		});
		auth(s, HttpUrl.URL_MATERIAL_FILE_AUDIT, req -> {
			JsonArray ids = arr(req, "ids");
			for (JsonObject m : req.store.select("materials", m -> has(ids, str(m, "folderRelId")))) {
				m.addProperty("auditStatus", req.param("auditStatus"));
				m.addProperty("auditUserId", req.param("auditUserId"));
			}
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_VIDEO_UPLOAD, ResourcesHandlers::block);
		auth(s, HttpUrl.URL_MATERIAL_SAVE_INFO, req -> {
			String url = req.param("url", "");
			String type = ext(url);
			JsonObject m = new JsonObject();
			m.addProperty("resourceId", Integer.parseInt(req.store.nextId()));
			m.addProperty("folderRelId", Integer.parseInt(req.store.nextId()));
			m.addProperty("type", type);
			m.addProperty("srcUrl", url);
			m.addProperty("previewImage", "img".equals(mediaType(type)) ? url : "");
			m.addProperty("auditStatus", "0");
			m.addProperty("flag", 1);
			m.addProperty("createUserId", req.param("userId"));
			m.addProperty("createTime", System.currentTimeMillis());
			copy(req, m, "folderId", "title", "descp", "url", "classId");
			return Reply.ok(req.store.insert("materials", m));
		});
	}

	/** One step of a block upload: sequenceNo 0 opens it, then blocks 1..n; the last gives fileUrl. */
	private static Object block(Req req) {
		int seq = req.intParam("sequenceNo", -1);
		JsonObject data = new JsonObject();
		if (seq == 0) {
			long blockSize = Long.parseLong(req.param("blockSize", "1048576"));
			Upload u = new Upload(req.param("suffix", ""), Long.parseLong(req.param("totFileSize", "0")), blockSize);
			String upToken = req.store.nextId() + "u";
			UPLOADS.put(upToken, u);
			data.addProperty("upToken", upToken);
			data.addProperty("undoBlock", u.undo());
			return Reply.ok(data);
		}
		Upload u = UPLOADS.get(req.param("upToken", ""));
		Req.Part part = req.parts.get("block");
		if (u == null || part == null || seq < 1 || seq > u.count) {
			return Reply.fail("10002", "上传信息无效");
		}
		int size = Math.min(Integer.parseInt(req.param("blockSize", "0")), part.data.length);
		u.blocks.put(seq, java.util.Arrays.copyOf(part.data, size));
		String undo = u.undo();
		data.addProperty("undoBlock", undo);
		if (undo.isEmpty()) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			u.blocks.values().forEach(all::writeBytes);
			if (all.size() != u.size) {
				return Reply.fail("10003", "文件大小不符");
			}
			UPLOADS.values().remove(u);
			data.addProperty("fileUrl", req.store.putFile(req.param("upToken") + "." + u.suffix, all.toByteArray()));
		}
		return Reply.ok(data);
	}

	private static Predicate<JsonObject> inScope(JsonObject args) {
		String classId = str(args, "classId");
		String schoolId = str(args, "schoolId");
		return f -> !classId.isEmpty() ? classId.equals(str(f, "classId"))
				: !schoolId.isEmpty() && schoolId.equals(str(f, "schoolId")) && str(f, "classId").isEmpty();
	}

	private static List<JsonObject> filesOf(Store store, String folderId) {
		List<JsonObject> files = store.select("materials", m -> folderId.equals(str(m, "folderId")));
		files.sort(Comparator.comparingLong((JsonObject m) -> num(m, "createTime")).reversed());
		return files;
	}

	// ---- teaching resources ----

	private static void resources(StubServer s) {
		auth(s, HttpUrl.URL_RESOURCE_CATALOG_CODE, req -> Reply.ok(Reply.tree(
				req.store.select("resourceCatalogs", c -> req.param("code", "").equals(str(c, "parentCode"))))));
		auth(s, HttpUrl.URL_RESOURCE_CATALOG_BYCLASS, req -> {
			JsonObject cls = req.store.find("classes", "classId", req.param("classId", ""));
			JsonObject grade = cls == null ? null : req.store.find("grades", "gradeId", str(cls, "gradeId"));
			JsonObject period = grade == null ? null
					: req.store.find("resourceCatalogs", "learnPeriod", str(grade, "learnPeriod"));
			String code = period == null ? "-" : str(period, "code");
			return Reply.ok(Reply.tree(req.store.select("resourceCatalogs", c -> code.equals(str(c, "parentCode")))));
		});
		auth(s, HttpUrl.URL_RESOURCE_PUBLIC_LIST, req -> resourcePage(req, r -> num(r, "auditingType") == 3));
		auth(s, HttpUrl.URL_RESOURCE_LIST, req -> {
			String type = req.param("auditingType", "");
			JsonObject role = role(req);
			String area = req.param("areaCode", str(role, "areaCode"));
			return resourcePage(req, r -> type.equals(str(r, "auditingType")) && switch (type) {
				case "2" -> area.equals(str(req.store.find("schools", "schoolId", str(r, "schoolId")), "areaCode"));
				case "1" -> req.param("schoolId", "").equals(str(r, "schoolId"));
				default -> has(r.getAsJsonArray("classIds"), req.param("classId", ""));
			});
		});
		auth(s, HttpUrl.URL_RESOURCE_DETAIL, req -> withResource(req, (r, me) -> {
			r.addProperty("browseNum", num(r, "browseNum") + 1);
			JsonObject d = r.deepCopy();
			d.addProperty("donePraised", mine(req.store, "resourcePraises", r, me).isEmpty() ? 0 : 1);
			d.addProperty("doneStored", mine(req.store, "resourceStores", r, me).isEmpty() ? 0 : 1);
			d.addProperty("praiseNum", count(req.store, "resourcePraises", r));
			d.addProperty("storeNum", count(req.store, "resourceStores", r));
			d.addProperty("shareNum", count(req.store, "resourceShares", r));
			return Reply.ok(d);
		}));
		auth(s, HttpUrl.URL_RESOURCE_PRAISE, req -> withResource(req, (r, me) -> {
			if (req.store.delete("resourcePraises", mark(r, me)) == 0) {
				req.store.insert("resourcePraises", markOf(r, me));
			}
			return Reply.ok(null);
		}));
		auth(s, HttpUrl.URL_RESOURCE_STORE, req -> withResource(req, (r, me) -> {
			if (num(r, "isShare") != 1) {
				return Reply.fail("10004", "不允许收藏");
			}
			if (mine(req.store, "resourceStores", r, me).isEmpty()) {
				req.store.insert("resourceStores", markOf(r, me));
			}
			return Reply.ok(null);
		}));
		auth(s, HttpUrl.URL_RESOURCE_STORE_CANCEL, req -> withResource(req, (r, me) -> {
			req.store.delete("resourceStores", mark(r, me));
			return Reply.ok(null);
		}));
		auth(s, HttpUrl.URL_RESOURCE_SHARE, req -> withResource(req, (r, me) -> {
			req.store.insert("resourceShares", markOf(r, me));
			return Reply.ok(null);
		}));
		auth(s, HttpUrl.URL_RESOURCE_COMMENT_ADD, req -> withResource(req, (r, me) -> {
			JsonObject user = req.store.find("users", "userId", me);
			JsonObject c = new JsonObject();
			c.addProperty("id", Integer.parseInt(req.store.nextId()));
			c.addProperty("fileId", num(r, "fileId"));
			c.addProperty("content", req.param("content"));
			c.addProperty("fromOwnerId", me);
			c.addProperty("ownerName", str(user, "userName"));
			c.addProperty("avatarUrl", str(user, "avatarUrl"));
			c.addProperty("createTime", System.currentTimeMillis());
			return Reply.ok(req.store.insert("resourceComments", c));
		}));
		auth(s, HttpUrl.URL_RESOURCE_COMMENT_LIST, req -> {
			List<JsonObject> list = req.store.select("resourceComments", c -> req.param("fileId", "").equals(str(c, "fileId")));
			list.sort(Comparator.comparingLong((JsonObject c) -> num(c, "createTime")).reversed());
			return Reply.ok(page(list, req, "pageNum", "pageSize"));
		});
		auth(s, HttpUrl.URL_RESOURCE_MY_UPLOAD, req -> resourcePage(req, r -> req.param("ownerId", "").equals(str(r, "ownerId"))
				&& str(r, "title").contains(text(req, "keyword"))));
		auth(s, HttpUrl.URL_RESOURCE_MY_STORE, req -> resourcePage(req, r -> !mine(req.store, "resourceStores", r,
				req.param("ownerId", "")).isEmpty()));
		auth(s, HttpUrl.URL_RESOURCE_DELETE, req -> withResource(req, (r, me) -> {
			if (!me.equals(str(r, "ownerId"))) {
				return Reply.fail("10004", "只能删除自己的资源");
			}
			req.store.delete("resources", o -> o == r);
			return Reply.ok(null);
		}));
		auth(s, HttpUrl.URL_RESOURCE_ADD, req -> {
			JsonObject r = new JsonObject();
			JsonObject user = req.user();
			JsonObject role = role(req);
			r.addProperty("fileId", Integer.parseInt(req.store.nextId()));
			r.addProperty("fileFlag", "img".equals(mediaType(req.param("fileExt", ""))) ? 3 : 0);
			r.addProperty("ownerName", str(user, "userName"));
			r.addProperty("schoolId", str(role, "schoolId"));
			r.addProperty("schoolName", str(role, "schoolName"));
			r.addProperty("isShare", 1);
			r.addProperty("createTime", System.currentTimeMillis());
			JsonArray classIds = new JsonArray();
			int scope = 3;
			for (JsonElement e : arr(req, "listFileRelDto")) {
				JsonObject range = e.getAsJsonObject();
				scope = Math.min(scope, (int) num(range, "auditingType"));
				if (!str(range, "classId").isEmpty()) {
					classIds.add(str(range, "classId"));
				}
			}
			r.addProperty("auditingType", scope);
			r.add("classIds", classIds);
			copy(req, r, "title", "content", "fileUrl", "fileExt", "fileSize", "provider", "ownerId", "type", "isComment");
			return Reply.ok(req.store.insert("resources", r));
		});
		auth(s, HttpUrl.URL_VIDEO_LAUNCH, req -> {
			if (req.store.find("resources", "fileId", req.param("ercFileId", "")) == null) {
				return Reply.fail("10002", "资源不存在");
			}
			JsonObject v = new JsonObject();
			v.addProperty("id", req.store.nextId());
			v.addProperty("createTime", System.currentTimeMillis());
			copy(req, v, "classId", "ercFileId", "previewImage", "title", "userId");
			return Reply.ok(req.store.insert("classVideos", v));
		});
	}

	private interface ResourceAction {
		Object answer(JsonObject resource, String me) throws Exception;
	}

	private static Object withResource(Req req, ResourceAction a) throws Exception {
		JsonObject r = req.store.find("resources", "fileId", req.param("fileId", ""));
		return r == null ? Reply.fail("10002", "资源不存在") : a.answer(r, str(req.user(), "userId"));
	}

	private static Reply resourcePage(Req req, Predicate<JsonObject> where) {
		String title = text(req, "title");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject r : req.store.select("resources", where.and(r -> str(r, "title").contains(title)))) {
			boolean match = true;
			for (String f : new String[]{"learnPeroid", "subject", "edition", "gradeMeterial"}) {
				match &= req.param(f) == null || req.param(f).equals(str(r, f));
			}
			if (match) {
				JsonObject o = r.deepCopy();
				o.addProperty("storeNum", count(req.store, "resourceStores", r));
				out.add(o);
			}
		}
		out.sort(Comparator.comparingLong((JsonObject r) -> num(r, "createTime")).reversed());
		return Reply.ok(page(out, req, "pageNum", "pageSize"));
	}

	private static Predicate<JsonObject> mark(JsonObject r, String userId) {
		return m -> str(m, "fileId").equals(str(r, "fileId")) && userId.equals(str(m, "ownerId"));
	}

	private static JsonObject markOf(JsonObject r, String userId) {
		JsonObject m = new JsonObject();
		m.addProperty("fileId", str(r, "fileId"));
		m.addProperty("ownerId", userId);
		return m;
	}

	private static List<JsonObject> mine(Store store, String table, JsonObject r, String userId) {
		return store.select(table, mark(r, userId));
	}

	private static int count(Store store, String table, JsonObject r) {
		return store.select(table, m -> str(m, "fileId").equals(str(r, "fileId"))).size();
	}

	// ---- articles ----

	private static void articles(StubServer s) {
		auth(s, HttpUrl.URL_TXTINFO_TYPE_LIST, req -> Reply.ok(Reply.tree(
				req.store.select("txtInfoTypes", t -> req.param("schoolId", "").equals(str(t, "schoolId"))))));
		auth(s, HttpUrl.URL_TXTINFO_LIST, req -> {
			JsonObject args = args(req);
			String typeId = str(args, "typeId");
			String schoolId = str(args, "schoolId");
			JsonArray classIds = args.has("classIds") ? args.getAsJsonArray("classIds") : new JsonArray();
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject t : req.store.select("txtInfos", t -> typeId.isEmpty() || has(t.getAsJsonArray("typeIds"), typeId))) {
				boolean seen = !schoolId.isEmpty() ? schoolId.equals(str(t, "schoolId"))
						: t.get("chooseSchool").getAsBoolean() ? classSchools(req.store, classIds).contains(str(t, "schoolId"))
						: overlaps(t.getAsJsonArray("classIds"), classIds);
				if (seen) {
					out.add(article(req.store, t));
				}
			}
			out.sort(Comparator.comparingLong((JsonObject t) -> num(t, "createTime")).reversed());
			return Reply.ok(page(out, req, "pageNum", "pageSize"));
		});
		auth(s, HttpUrl.URL_TXTINFO_ADD, req -> {
			JsonObject t = new JsonObject();
			t.addProperty("id", req.store.nextId());
			t.addProperty("auditStatus", "0");
			t.addProperty("createTime", System.currentTimeMillis());
			JsonObject user = req.store.find("users", "userId", req.param("createUserId", ""));
			t.addProperty("createUserName", str(user, "userName"));
			t.addProperty("createUserHeadUrl", str(user, "avatarUrl"));
			return Reply.ok(saveArticle(req, req.store.insert("txtInfos", t)));
		});
		auth(s, HttpUrl.URL_TXTINFO_EDIT, req -> {
			JsonObject t = req.store.find("txtInfos", "id", req.param("id", ""));
			return t == null ? Reply.fail("10002", "信息不存在") : Reply.ok(saveArticle(req, t));
		});
		auth(s, HttpUrl.URL_TXTINFO_DETIAL, req -> {
			JsonObject t = req.store.find("txtInfos", "id", req.param("txtInfoId", ""));
			return t == null ? Reply.fail("10002", "信息不存在") : Reply.ok(article(req.store, t));
		});
		auth(s, HttpUrl.URL_TXTINFO_DELETE, req -> {
			JsonArray ids = arr(req, "txtInfoIds");
			String me = str(req.user(), "userId");
			int n = req.store.delete("txtInfos", t -> has(ids, str(t, "id")) && me.equals(str(t, "createUserId")));
			return n == 0 ? Reply.fail("10004", "只能删除自己的信息") : Reply.ok(null);
		});
		auth(s, HttpUrl.URL_TXTINFO_AUDIT, req -> {
			JsonArray ids = arr(req, "ids");
			for (JsonObject t : req.store.select("txtInfos", t -> has(ids, str(t, "id")))) {
				t.addProperty("auditStatus", req.param("auditStatus"));
				t.addProperty("auditUserId", req.param("auditUserId"));
			}
			return Reply.ok(null);
		});
		// the article page the detail screen's web view shows
		s.route("/ecloud/Home/InfoManage/appMessageDetail", req -> {
			JsonObject t = req.store.find("txtInfos", "id", req.param("id", ""));
			if (t == null) {
				return null;
			}
			StringBuilder html = new StringBuilder("<html><body><h1>").append(str(t, "title")).append("</h1>");
			for (JsonElement e : t.getAsJsonArray("paras")) {
				JsonObject p = e.getAsJsonObject();
				html.append("<p>").append(str(p, "paraTxtContent")).append("</p>");
				if (!str(p, "paraMediaUrl").isEmpty()) {
					html.append("<img src=\"").append(str(p, "paraMediaUrl")).append("\"/>");
				}
			}
			return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		});
		s.route(SCHEDULER + "fetch_upload_url", req -> {
			String secret = SCHEDULER_APPS.get(req.param("app_code", ""));
			String ts = req.param("timestamp", "");
			String signed = secret == null ? "" : md5(ts + ("wb".equals(req.param("app_code")) ? "wb" : "") + secret);
			if (!signed.equalsIgnoreCase(req.param("hash_code", "-"))) {
				return Reply.ret0(null).with("ret_code", "401").with("ret_msg", "签名错误");
			}
			String slot = req.store.nextId();
			req.store.insert("uploadSlots", slotOf(slot, req.param("file_size", "0")));
			return Reply.ret0(null).with("upload_url", "http://" + StubServer.HOST + SCHEDULER + "upload/" + slot);
		});
		s.route(SCHEDULER + "upload/", req -> {
			String slot = req.path.substring(req.path.lastIndexOf('/') + 1);
			if (req.store.delete("uploadSlots", o -> slot.equals(str(o, "slot"))) == 0) {
				return null;
			}
			for (Req.Part p : req.parts.values()) {
				if (p.filename != null) {
					JsonObject o = new JsonObject();
					o.addProperty("fileUrl", req.store.putFile(p.filename, p.data));
					return o;
				}
			}
			return null;
		});
	}

	private static JsonObject slotOf(String slot, String size) {
		JsonObject o = new JsonObject();
		o.addProperty("slot", slot);
		o.addProperty("size", size);
		return o;
	}

	/** Stores an add or edit request's fields into an article record. */
	private static JsonObject saveArticle(Req req, JsonObject t) {
		JsonObject scope = req.json.getAsJsonObject("schoolClasses");
		t.addProperty("title", req.param("title"));
		t.addProperty("createUserId", req.param("createUserId"));
		t.addProperty("schoolId", str(scope, "schoolId"));
		t.addProperty("chooseSchool", scope.has("chooseSchool") && scope.get("chooseSchool").getAsBoolean());
		t.add("classIds", scope.has("classIds") ? scope.get("classIds") : new JsonArray());
		t.add("typeIds", arr(req, "txtInfoTypeIds"));
		JsonArray paras = arr(req, "paras");
		t.add("paras", paras);
		t.addProperty("coverUrl", "");
		for (JsonElement e : paras) {
			String url = str(e.getAsJsonObject(), "paraMediaUrl");
			if ("img".equals(mediaType(ext(url)))) {
				t.addProperty("coverUrl", url);
				break;
			}
		}
		t.addProperty("modifyTime", System.currentTimeMillis());
		return t;
	}

	/** An article as the app reads it: its types by name and each paragraph's media type. */
	private static JsonObject article(Store store, JsonObject t) {
		JsonObject o = t.deepCopy();
		JsonArray types = new JsonArray();
		List<String> names = new ArrayList<>();
		for (JsonElement id : t.getAsJsonArray("typeIds")) {
			JsonObject type = store.find("txtInfoTypes", "id", id.getAsString());
			if (type != null) {
				types.add(type);
				names.add(str(type, "name"));
			}
		}
		o.add("types", types);
		o.addProperty("typeNames", String.join(",", names));
		o.addProperty("auditStatusDesc", switch (str(t, "auditStatus")) {
			case "1" -> "已发布";
			case "2" -> "已下架";
			default -> "待发布";
		});
		for (JsonElement e : o.getAsJsonArray("paras")) {
			JsonObject p = e.getAsJsonObject();
			p.addProperty("paraMediaType", mediaType(ext(str(p, "paraMediaUrl"))));
		}
		return o;
	}

	private static List<String> classSchools(Store store, JsonArray classIds) {
		List<String> schools = new ArrayList<>();
		for (JsonElement id : classIds) {
			schools.add(str(store.find("classes", "classId", id.getAsString()), "schoolId"));
		}
		return schools;
	}

	// ---- albums ----

	private static void albums(StubServer s) {
		auth(s, HttpUrl.URL_ALBUM_LIST, req -> {
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject a : req.store.select("albums", a -> req.param("deptId", "").equals(str(a, "deptId")))) {
				out.add(album(req.store, a));
			}
			out.sort(Comparator.comparingLong((JsonObject a) -> num(a, "createTime")).reversed());
			return Reply.ok(page(out, req, "pageNum", "pageSize"));
		});
		auth(s, HttpUrl.URL_ALBUM_ADD_OR_UPDATE, req -> {
			JsonObject a = req.store.find("albums", "id", req.param("id", ""));
			if (a == null) {
				a = new JsonObject();
				a.addProperty("id", req.store.nextId());
				a.addProperty("type", 0);
				a.addProperty("coverPictureUrl", "");
				a.addProperty("createTime", System.currentTimeMillis());
				copy(req, a, "deptId", "userId");
				req.store.insert("albums", a);
			}
			copy(req, a, "name", "descp");
			return Reply.ok(a);
		});
		auth(s, HttpUrl.URL_ALBUM_DELETE, req -> {
			String id = req.param("id", "");
			if (req.store.delete("albums", a -> id.equals(str(a, "id"))) == 0) {
				return Reply.fail("10002", "相册不存在");
			}
			req.store.delete("pictures", p -> id.equals(str(p, "albumId")));
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_ALBUM_PHOTO_LIST, req -> {
			JsonObject a = req.store.find("albums", "id", req.param("id", ""));
			if (a == null) {
				return Reply.fail("10002", "相册不存在");
			}
			JsonObject data = album(req.store, a);
			data.add("list", page(pictures(req.store, p -> str(a, "id").equals(str(p, "albumId"))), req,
					"pageNum", "pageSize").get("list"));
			return Reply.ok(data);
		});
		auth(s, HttpUrl.URL_ALBUM_QUERY_BY_PAGE, req -> Reply.ok(page(pictures(req.store,
				p -> req.param("id", "").equals(str(p, "classId"))), req, "pageN", "pageS")));
		auth(s, HttpUrl.URL_ALBUM_UPLOAD, req -> {
			Req.Part file = req.parts.get("fileInput");
			if (file == null || file.data.length == 0) {
				return Reply.fail("10002", "没有图片");
			}
			String url = req.store.putFile(req.param("title", file.filename), file.data);
			JsonObject p = new JsonObject();
			p.addProperty("id", Integer.parseInt(req.store.nextId()));
			p.addProperty("albumId", Integer.parseInt(req.param("parentId", "0")));
			p.addProperty("classId", req.param("deptId"));
			p.addProperty("url", url);
			p.addProperty("smallUrl", url);
			long now = System.currentTimeMillis();
			p.addProperty("createTime", now);
			p.addProperty("orderTime", Math.max(now, topOrder(req.store, req.param("deptId", "")) + 1));
			copy(req, p, "userId", "descp", "title");
			return Reply.ok(req.store.insert("pictures", p));
		});
		auth(s, HttpUrl.URL_ALBUM_PHOTO_DELETE, req -> {
			JsonArray ids = arr(req, "listInt");
			JsonObject me = req.user();
			int n = req.store.delete("pictures", p -> has(ids, str(p, "id")) && mayEdit(req.store, me, p));
			return n < ids.size() ? Reply.fail("10004", "只能删除自己上传的照片") : Reply.ok(null);
		});
		auth(s, HttpUrl.URL_ALBUM_TO_TOP, req -> {
			JsonArray ids = arr(req, "listInt");
			List<JsonObject> chosen = req.store.select("pictures", p -> has(ids, str(p, "id")));
			chosen.sort(Comparator.comparingLong(p -> num(p, "orderTime")));
			for (JsonObject p : chosen) {
				p.addProperty("orderTime", topOrder(req.store, str(p, "classId")) + 1);
			}
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_ALBUM_SORT, req -> {
			String dept = req.param("deptId", "");
			List<JsonObject> list = pictures(req.store, p -> dept.equals(str(p, "classId")));
			List<Long> times = new ArrayList<>();
			JsonObject click = null;
			int target = -1;
			for (int i = 0; i < list.size(); i++) {
				times.add(num(list.get(i), "orderTime"));
				String t = String.valueOf(times.get(i));
				click = t.equals(req.param("clickePicture")) ? list.get(i) : click;
				target = t.equals(req.param("targetPicture")) ? i : target;
			}
			if (click == null || target < 0) {
				return Reply.fail("10002", "照片不存在");
			}
			list.remove(click);
			list.add(target, click);
			for (int i = 0; i < list.size(); i++) {
				list.get(i).addProperty("orderTime", times.get(i));
			}
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_ALBUM_SYNC, req -> {
			JsonObject sync = new JsonObject();
			sync.addProperty("classId", req.param("classId"));
			sync.addProperty("count", pictures(req.store, p -> req.param("classId", "").equals(str(p, "classId"))).size());
			sync.addProperty("time", System.currentTimeMillis());
			return Reply.ok(req.store.insert("albumSyncs", sync));
		});
		auth(s, HttpUrl.URL_ALBUM_COVER_CHANGE, req -> {
			JsonObject p = req.store.find("pictures", "id", req.param("id", ""));
			JsonObject a = req.store.find("albums", "id", req.param("parentId", ""));
			if (p == null || a == null || !str(a, "id").equals(str(p, "albumId"))) {
				return Reply.fail("10002", "照片不在该相册");
			}
			a.addProperty("coverPictureUrl", str(p, "url"));
			return Reply.ok(a);
		});
		auth(s, HttpUrl.URL_ALBUM_UPDATE_PIC_DES, req -> {
			JsonObject p = req.store.find("pictures", "id", req.param("id", ""));
			if (p == null || !mayEdit(req.store, req.user(), p)) {
				return Reply.fail("10004", "不能修改该照片");
			}
			p.addProperty("descp", req.param("descp"));
			return Reply.ok(p);
		});
	}

	private static JsonObject album(Store store, JsonObject a) {
		JsonObject o = a.deepCopy();
		List<JsonObject> pics = pictures(store, p -> str(a, "id").equals(str(p, "albumId")));
		o.addProperty("albumSize", pics.size());
		if (str(a, "coverPictureUrl").isEmpty() && !pics.isEmpty()) {
			o.addProperty("coverPictureUrl", str(pics.get(0), "url"));
		}
		return o;
	}

	/** Pictures, newest order first. */
	private static List<JsonObject> pictures(Store store, Predicate<JsonObject> where) {
		List<JsonObject> list = store.select("pictures", where);
		list.sort(Comparator.comparingLong((JsonObject p) -> num(p, "orderTime")).reversed());
		return list;
	}

	private static long topOrder(Store store, String dept) {
		List<JsonObject> list = pictures(store, p -> dept.equals(str(p, "classId")));
		return list.isEmpty() ? 0 : num(list.get(0), "orderTime");
	}

	/** Class teachers (32) and headmasters (64) manage every photo; others only their own. */
	private static boolean mayEdit(Store store, JsonObject user, JsonObject picture) {
		String userId = str(user, "userId");
		return userId.equals(str(picture, "userId")) || !store.select("roles", r -> userId.equals(str(r, "userId"))
				&& ("32".equals(str(r, "roleId")) || "64".equals(str(r, "roleId")))).isEmpty();
	}

	// ---- fees ----

	private static void payments(StubServer s) {
		auth(s, HttpUrl.URL_PAYMENT_REG_INVISIBLE_MEMBER, req -> {
			if (req.store.select("payMembers", m -> req.param("userId", "").equals(str(m, "userId"))).isEmpty()) {
				JsonObject m = new JsonObject();
				copy(req, m, "userId", "schoolId", "appType");
				req.store.insert("payMembers", m);
			}
			return Reply.ok(null);
		});
		auth(s, HttpUrl.URL_PAYMENT_LIST, req -> {
			String type = req.param("userType", "");
			String userId = req.param("userId", "");
			JsonArray classIds = arr(req, "classIds");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject info : req.store.select("payInfos", i -> "64".equals(type)
					? req.param("schoolId", "").equals(str(i, "schoolId"))
					: overlaps(i.getAsJsonArray("classIds"), classIds))) {
				JsonObject p = payment(req.store, info);
				if ("1".equals(type)) {
					JsonObject order = first(req.store.select("payOrders", orderOf(info, userId)));
					if (order == null) {
						continue;
					}
					p.addProperty("orderId", num(order, "orderId"));
					p.addProperty("userName", str(order, "userName"));
					p.addProperty("userPayStatus", num(order, "payStatus"));
					if ((num(order, "payStatus") >= 2 ? 1 : 0) != req.intParam("userPayStatus", 0)) {
						continue;
					}
				} else {
					List<JsonObject> orders = ordersIn(req.store, info, "3".equals(type) ? classIds : null);
					int status = orders.stream().allMatch(o -> num(o, "payStatus") >= 2) ? 2 : 1;
					p.addProperty("3".equals(type) ? "classPayStatus" : "thisPayStatus", status);
					if (status != req.intParam("3".equals(type) ? "classPayStatus" : "thisPayStatus", 1)) {
						continue;
					}
				}
				out.add(p);
			}
			return Reply.ok(page(out, req, "pageNumber", "pageSize"));
		});
		auth(s, HttpUrl.URL_PAYMENT_ORDER_DETAIL, req -> {
			JsonObject order = req.store.find("payOrders", "orderId", req.param("orderId", ""));
			if (order == null) {
				return Reply.fail("10002", "订单不存在");
			}
			JsonObject p = payment(req.store, req.store.find("payInfos", "payInfoId", str(order, "infoId")));
			JsonObject student = req.store.find("students", "userId", str(order, "userId"));
			p.addProperty("className", str(req.store.find("classes", "classId", str(student, "classId")), "className"));
			p.addProperty("orderId", num(order, "orderId"));
			p.addProperty("userName", str(order, "userName"));
			p.addProperty("userPayStatus", num(order, "payStatus"));
			return Reply.ok(p);
		});
		auth(s, HttpUrl.URL_PAYMENT_DETAIL_BY_ID, req -> {
			JsonObject info = req.store.find("payInfos", "payInfoId", req.param("infoId", ""));
			return info == null ? Reply.fail("10002", "缴费不存在") : Reply.ok(payment(req.store, info));
		});
		auth(s, HttpUrl.URL_PAYMENT_CLASS_DETAIL, req -> {
			JsonObject info = req.store.find("payInfos", "payInfoId", req.param("payInfoId", ""));
			if (info == null) {
				return Reply.fail("10002", "缴费不存在");
			}
			String classId = req.param("classId", "");
			JsonObject p = payment(req.store, info);
			JsonArray classIds = new JsonArray();
			classIds.add(classId);
			boolean school = classId.equals(str(info, "schoolId"));
			List<JsonObject> orders = ordersIn(req.store, info, school ? null : classIds);
			int paid = 0;
			long money = 0;
			for (JsonObject o : orders) {
				if (num(o, "payStatus") >= 2) {
					paid++;
					money += num(o, "payMoney");
				}
			}
			p.addProperty("className", str(req.store.find("classes", "classId", classId), "className"));
			p.add("orderList", Reply.tree(orders));
			p.addProperty("payCompleteNum", paid);
			p.addProperty("payUnfinishedNum", orders.size() - paid);
			p.addProperty("schoolPayUser", paid);
			p.addProperty("schoolNoPayUser", orders.size() - paid);
			p.addProperty("schoolPayMoney", money);
			p.addProperty("schoolAllPayMoney", num(info, "payMoney") * orders.size());
			return Reply.ok(p);
		});
		auth(s, HttpUrl.URL_PAYMENT_UNDERLINE, req -> offline(req, true));
		auth(s, HttpUrl.URL_PAYMENT_UNDERLINE_ROLLBACK, req -> offline(req, false));
		auth(s, HttpUrl.URL_PAYMENT_GENERATE_ORDER, req -> {
			JsonObject order = req.store.find("payOrders", "orderId", req.param("orderId", ""));
			JsonObject student = order == null ? null : req.store.find("students", "userId", str(order, "userId"));
			String me = str(req.user(), "userId");
			if (student == null || !(me.equals(str(student, "userId")) || has(student.getAsJsonArray("parentIds"), me))) {
				return Reply.fail("10002", "订单不存在");
			}
			if (num(order, "payStatus") >= 2) {
				return Reply.fail("10005", "该订单已缴费");
			}
			JsonObject info = req.store.find("payInfos", "payInfoId", str(order, "infoId"));
			JsonObject merchant = req.store.find("payMerchants", "schoolId", str(info, "schoolId"));
			String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			JsonObject pay = new JsonObject();
			pay.addProperty("inputCharset", 1);
			pay.addProperty("receiveUrl", "http://" + StubServer.HOST + "/pay/notify");
			pay.addProperty("version", "v1.0");
			pay.addProperty("language", 1);
			pay.addProperty("signType", 0);
			pay.addProperty("merchantId", str(merchant, "merchantId"));
			pay.addProperty("orderNo", str(order, "orderId") + "-" + now);
			pay.addProperty("orderAmount", num(order, "payMoney"));
			pay.addProperty("orderCurrency", 0);
			pay.addProperty("orderDatetime", now);
			pay.addProperty("productName", str(info, "payTitle"));
			pay.addProperty("ext1", me);
			pay.addProperty("payType", 0);
			pay.addProperty("key", DES.encrypt(str(merchant, "key")));
			return Reply.ok(pay);
		});
	}

	/** Marks an order paid in cash (3) or takes that back (0): the class teacher, when the fee allows cash. */
	private static Reply offline(Req req, boolean pay) {
		JsonObject order = req.store.find("payOrders", "orderId", req.param("orderId", ""));
		JsonObject info = order == null ? null : req.store.find("payInfos", "payInfoId", str(order, "infoId"));
		if (info == null || num(info, "allowCash") != 1) {
			return Reply.fail("10004", "该缴费不允许线下缴费");
		}
		JsonObject student = req.store.find("students", "userId", str(order, "userId"));
		JsonObject cls = req.store.find("classes", "classId", str(student, "classId"));
		if (!str(req.user(), "userId").equals(str(cls, "chargeTeacherId"))) {
			return Reply.fail("10004", "只有班主任可以操作");
		}
		if (pay ? num(order, "payStatus") >= 2 : num(order, "payStatus") != 3) {
			return Reply.fail("10005", pay ? "该订单已缴费" : "该订单不是线下缴费");
		}
		order.addProperty("payStatus", pay ? 3 : 0);
		order.addProperty("payTime", pay ? System.currentTimeMillis() : 0);
		order.addProperty("handleUser", req.param("userId"));
		return Reply.ok(null);
	}

	/** A fee as the app reads it (Payment); overdue 1 while it is still open. */
	private static JsonObject payment(Store store, JsonObject info) {
		JsonObject p = info.deepCopy();
		p.remove("classIds");
		p.addProperty("overdue", num(info, "endTime") > System.currentTimeMillis() ? 1 : 0);
		p.addProperty("schoolName", str(store.find("schools", "schoolId", str(info, "schoolId")), "schoolName"));
		return p;
	}

	private static Predicate<JsonObject> orderOf(JsonObject info, String userId) {
		return o -> str(o, "infoId").equals(str(info, "payInfoId")) && userId.equals(str(o, "userId"));
	}

	/** The fee's orders, of the students of the given classes (null: all). */
	private static List<JsonObject> ordersIn(Store store, JsonObject info, JsonArray classIds) {
		return store.select("payOrders", o -> str(o, "infoId").equals(str(info, "payInfoId")) && (classIds == null
				|| has(classIds, str(store.find("students", "userId", str(o, "userId")), "classId"))));
	}

	// ---- helpers ----

	private static void auth(StubServer s, String url, StubServer.Handler h) {
		s.route(url, req -> req.user() == null ? Reply.expired() : h.handle(req));
	}

	/** The user's first role (the one the app signs in with). */
	private static JsonObject role(Req req) {
		String userId = str(req.user(), "userId");
		return first(req.store.select("roles", r -> userId.equals(str(r, "userId"))));
	}

	private static JsonObject first(List<JsonObject> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/** The "args" object of a list request. */
	private static JsonObject args(Req req) {
		return req.json != null && req.json.has("args") ? req.json.getAsJsonObject("args") : new JsonObject();
	}

	/** An array parameter: from the JSON body, or a JSON text in the query. */
	private static JsonArray arr(Req req, String name) {
		if (req.json != null && req.json.has(name) && req.json.get(name).isJsonArray()) {
			return req.json.getAsJsonArray(name);
		}
		String v = req.param(name);
		return v != null && v.startsWith("[") ? JsonParser.parseString(v).getAsJsonArray() : new JsonArray();
	}

	/** A text parameter; "" when absent or null. */
	private static String text(Req req, String name) {
		return req.json != null && req.json.has(name) ? str(req.json, name) : req.param(name, "");
	}

	private static JsonObject page(List<JsonObject> items, Req req, String numName, String sizeName) {
		int size = req.intParam(sizeName, 20);
		int from = Math.max(0, (req.intParam(numName, 1) - 1) * size);
		JsonObject data = new JsonObject();
		data.add("list", Reply.tree(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()))));
		data.addProperty("total", items.size());
		return data;
	}

	private static void copy(Req req, JsonObject to, String... names) {
		for (String n : names) {
			if (req.param(n) != null) {
				to.addProperty(n, req.param(n));
			}
		}
	}

	private static boolean has(JsonArray a, String v) {
		for (JsonElement e : a == null ? new JsonArray() : a) {
			if (!e.isJsonNull() && e.getAsString().equals(v)) {
				return true;
			}
		}
		return false;
	}

	private static boolean overlaps(JsonArray a, JsonArray b) {
		for (JsonElement e : a) {
			if (has(b, e.getAsString())) {
				return true;
			}
		}
		return false;
	}

	private static String ext(String url) {
		int dot = url.lastIndexOf('.');
		return dot < 0 || dot < url.lastIndexOf('/') ? "" : url.substring(dot + 1).toLowerCase();
	}

	/** "img", "video" or "" as the app names media. */
	private static String mediaType(String ext) {
		return IMAGE.contains(ext) ? "img" : VIDEO.contains(ext) ? "video" : "";
	}

	static String str(JsonObject o, String f) {
		return o == null || !o.has(f) || o.get(f).isJsonNull() ? "" : o.get(f).getAsString();
	}

	private static long num(JsonObject o, String f) {
		String v = str(o, f);
		return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
	}

	private static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}
