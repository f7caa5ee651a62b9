/*
 * Stand-in for the app's backend (every host name the app calls, and the fixed download IP): a
 * small HTTP server on the JDK's com.sun.net.httpserver. It routes on the request path alone, so
 * the absolute URIs that arrive through the http.proxyHost setting are served like plain ones.
 * Every answer is computed from the seed (seed.json, on the class path as /backend/seed.json) and
 * from what earlier requests changed; data() is that live state.
 *
 * Seed users: phone 13800000001 (user "张三", company 1, info filled in) and 13800000002 (info not
 * filled in), both with the password "abc123". Token "seed-token-1" belongs to user 1; login,
 * register and password reset issue new tokens, user_exit drops one. "0" is the logged-out token;
 * calls that need a login answer code 103010 for it or any unknown token.
 * Times are epoch milliseconds of the Beijing wall clock read as GMT (now + 8 hours), which is how
 * the app's lists read them.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

	private static final String BASE = "http://app-host.example";
	private static final long EIGHT_HOURS = 8 * 60 * 60 * 1000L;
	private static final int TOKEN_EXP = 103010;

	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Everything requests change stays in memory, in data and in files; the seed is never written
	 * back, so each new server starts from the seed again, whereas a real backend keeps what it
	 * stored.
	 */
	private final ObjectNode data;
	/** Uploaded files by path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final HttpServer server;
	private byte[] image;

	private BackendServer(String seedJson, int port) throws IOException {
		data = (ObjectNode) mapper.readTree(seedJson);
		for (String name : new String[] { "docs", "comments" }) {
			for (JsonNode n : arr(name)) {
				ObjectNode row = (ObjectNode) n;
				if (row.has("age_min")) {
					long t = now() - row.remove("age_min").asLong() * 60000;
					row.put("publish_time", t);
					if ("docs".equals(name)) {
						row.put("create_time", t);
					}
				}
			}
		}
		// Binds the loopback address only, so only this machine reaches it, while the app's real
		// hosts are reached over the network.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	/** The default seed, on 127.0.0.1 at a free port. */
	public static BackendServer start() throws IOException {
		return start(new String(BackendServer.class.getResourceAsStream("/backend/seed.json").readAllBytes(), UTF_8));
	}

	/** A test's own seed (JSON text), on 127.0.0.1 at a free port. */
	public static BackendServer start(String seedJson) throws IOException {
		return new BackendServer(seedJson, 0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The live state: the seed plus what requests changed. */
	public ObjectNode data() {
		return data;
	}

	/** Arguments: port and seed file. Runs until killed. */
	public static void main(String[] args) throws IOException {
		BackendServer s = new BackendServer(new String(Files.readAllBytes(Paths.get(args[1])), UTF_8), Integer.parseInt(args[0]));
		System.out.println("backend listening on 127.0.0.1:" + s.port());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/public/")) {
			if (path.startsWith("/public/download/")) {
				// Every download answers the text "placeholder package" plus the path under the
				// Android package type, so no installable package is ever served, as a real
				// download link would serve one.
				send(ex, 200, "application/vnd.android.package-archive", ("placeholder package " + path).getBytes(UTF_8));
			} else if (files.containsKey(path)) {
				send(ex, 200, "application/octet-stream", files.get(path));
			} else {
				// Any other picture path that was never uploaded gets the same grey PNG, so a
				// missing file never gives 404 here, as it would from a real file host.
				send(ex, 200, "image/png", image());
			}
			return;
		}
		Object answer = route(path, params(ex));
		if (answer == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no such call: " + path).getBytes(UTF_8));
		} else if (answer instanceof String) {
			send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(UTF_8));
		} else {
			send(ex, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
		}
	}

	private Object route(String path, final Map<String, String> p) {
		final ObjectNode user = user(p.get("access_token"));
		String key = user != null ? "user:" + user.path("id").asInt() : "imei:" + p.get("user_imei_id");
		String uid = p.get("news_id");
		switch (path) {
		case "/cdpt/api/historydocs":
		case "/cdpt/api/get_doc_store_list":
		case "/cdpt/api/get_user_commented_doc_list":
		case "/cdpt/api/add_doc_comment":
		case "/cdpt/api/update_doc_store":
		case "/cdpt/api/user_exit":
		case "/cdpt/api/get_user_info":
		case "/cdpt/api/add_user_info":
		case "/cdpt/api/file_upload":
			if (user == null) {
				return answer(TOKEN_EXP, "登录已失效，请重新登录", null);
			}
		}
		switch (path) {
		// 文档列表
		case "/v3/cdpt/api/docs":
			return ok(page(docs(d -> d.path("class_id").asText().equals(p.get("class_id"))), p, "id"));
		case "/v3/cdpt/api/pushdocs": {
			final JsonNode classes = obj("marks").get(key);
			ArrayNode rows = mapper.createArrayNode();
			for (ObjectNode d : page(docs(d -> classes == null ? d.has("class_id") : contains(classes, d.get("class_id"))), p, "uid")) {
				rows.add(set(copy(d), "news_id", d.get("uid").asText()));
			}
			return ok(rows);
		}
		case "/cdpt/api/get_notice_list":
			return ok(page(docs(d -> d.has("company_id") && (d.get("company_id").asInt() == 0
					|| user != null && d.get("company_id").asInt() == user.path("company_id").asInt())), p, "id"));
		case "/cdpt/api/search": {
			final String words = p.containsKey("keywords") ? p.get("keywords").trim() : "";
			if (words.isEmpty()) {
				return answer(400, "搜索内容不能为空", null);
			}
			final boolean titleOnly = "1".equals(p.get("search_field"));
			return ok(page(docs(d -> d.path("title").asText().contains(words) || !titleOnly
					&& (d.path("summary").asText().contains(words) || d.path("content").asText().contains(words))), p, "id"));
		}
		case "/cdpt/api/get_doc_store_list":
			return ok(page(byUid(obj("stores").get(key)), p, "id"));
		case "/cdpt/api/historydocs":
			return ok(page(byUid(obj("history").get(key)), p, "id"));
		case "/cdpt/api/get_user_commented_doc_list": {
			ArrayNode uids = mapper.createArrayNode();
			for (JsonNode c : arr("comments")) {
				if (c.path("user_id").asInt() == user.path("id").asInt()) {
					remove(uids, c.path("news_id").asText());
					uids.add(c.path("news_id").asText());
				}
			}
			return ok(page(byUid(uids), p, "id"));
		}
		case "/cdpt/api/get_hot_keywords_list": {
			List<ObjectNode> words = new ArrayList<ObjectNode>();
			for (JsonNode w : arr("hot_keywords")) {
				words.add(set(mapper.createObjectNode(), "keyword", w.asText()));
			}
			List<ObjectNode> rows = page(words, p, "keyword");
			return set(ok(rows), "hasNextPage", !rows.isEmpty() && rows.get(rows.size() - 1) != words.get(words.size() - 1));
		}
		// 文档页
		case "/docdetail/detail": {
			ObjectNode d = doc(p.get("uid"));
			if (d == null) {
				return "<html><body><p>文档不存在</p></body></html>";
			}
			d.put("click_count", d.path("click_count").asInt() + 1);
			ArrayNode history = list("history", key);
			remove(history, d.get("uid").asText());
			history.add(d.get("uid").asText());
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + d.path("title").asText()
					+ "</title></head><body><h1>" + d.path("title").asText() + "</h1><p>" + d.path("site_name").asText() + " "
					+ f.format(new Date(d.path("publish_time").asLong())) + " 点击数:" + d.get("click_count").asInt() + "</p>"
					+ (d.path("pictures").asText().isEmpty() ? "" : "<img src=\"" + d.get("pictures").asText() + "\"/>")
					+ "<div>" + (d.has("content") ? d.get("content").asText() : "<p>" + d.path("summary").asText() + "</p>")
					+ "</div></body></html>";
		}
		case "/about/about_app": {
			JsonNode v = data.path("version");
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于</title></head><body><h1>关于我们</h1><p>当前版本号 "
					+ p.get("version_code") + "</p><p>最新版本 " + v.path("version_name").asText() + "（" + v.path("version_code").asInt()
					+ "）</p><ul><li>" + String.join("</li><li>", texts(v.path("introduce"))) + "</li></ul></body></html>";
		}
		// 评论
		case "/cdpt/api/add_doc_comment": {
			String content = p.containsKey("content") ? p.get("content").trim() : "";
			if (content.isEmpty()) {
				return set(answer(200, "评论内容不能为空", false), "access_token", p.get("access_token"));
			}
			set(arr("comments").addObject(), "id", nextId("comments", "id"), "news_id", Long.parseLong(uid), "user_id", user.path("id").asInt(),
					"comment_content", content, "reply_comment_id", p.containsKey("reply_comment_id") ? Integer.parseInt(p.get("reply_comment_id")) : 0,
					"publish_time", now());
			return set(answer(200, "评论成功", true), "access_token", p.get("access_token"));
		}
		case "/cdpt/api/get_doc_comment_count":
			return ok(comments(uid).size());
		case "/cdpt/api/get_doc_comment_list": {
			List<ObjectNode> all = comments(uid);
			List<ObjectNode> rows = new ArrayList<ObjectNode>(all);
			Collections.reverse(rows);
			rows = new ArrayList<ObjectNode>(page(rows, p, "id"));
			for (int i = 0; i < rows.size(); i++) {
				ObjectNode row = comment(rows.get(i), all);
				for (ObjectNode r : all) {
					if (r.get("id").asInt() == row.path("reply_comment_id").asInt()) {
						row.put("userNewsComment", comment(r, all));
					}
				}
				rows.set(i, row);
			}
			return ok(rows);
		}
		// 收藏
		case "/cdpt/api/update_doc_store": {
			ArrayNode stores = list("stores", key);
			remove(stores, uid);
			if ("0".equals(p.get("handle_type"))) {
				stores.add(uid);
			}
			return ok(true);
		}
		// 账号
		case "/v3/cdpt/api/login": {
			ObjectNode u = findUser(p.get("user_name"));
			if (u == null || !u.path("password").asText().equals(p.get("password"))) {
				return answer(101, "用户名或密码错误！", null);
			}
			u.put("jpush_registration_id", p.get("jpush_registration_id"));
			return loggedIn(u, "登录成功");
		}
		case "/cdpt/api/user_exit":
			obj("tokens").remove(p.get("access_token"));
			return ok(true);
		case "/cdpt/api/get_user_info": {
			ObjectNode info = mapper.createObjectNode();
			for (String field : new String[] { "user_name", "cellphone", "head_pic", "verifiy_status", "entity_name", "contact_name", "sex" }) {
				info.put(field, user.get(field));
			}
			return ok(info);
		}
		case "/cdpt/api/user_is_exist":
			return ok(findUser(p.get("user_name")) != null);
		case "/cdpt/api/user_register": {
			if (findUser(p.get("cellphone")) != null) {
				return answer(102, "该手机号码已注册", null);
			}
			ObjectNode u = set(mapper.createObjectNode(), "id", nextId("users", "id"), "user_name", p.get("cellphone"), "cellphone", p.get("cellphone"),
					"password", p.get("password"), "head_pic", "", "verifiy_status", 0, "entity_name", "", "contact_name", "", "sex", "", "company_id", 0);
			arr("users").add(u);
			return loggedIn(u, "注册成功");
		}
		case "/cdpt/api/user_password_reset": {
			ObjectNode u = findUser(p.get("user_name"));
			if (u == null) {
				return answer(104, "该手机号码未注册", null);
			}
			u.put("password", p.get("new_password"));
			return loggedIn(u, "密码重置成功");
		}
		case "/cdpt/api/add_user_info":
			set(user, "contact_name", p.get("contact_name"), "entity_name", p.get("entity_name"), "sex", p.get("sex"));
			if (p.containsKey("entity_id")) {
				user.put("company_id", Integer.parseInt(p.get("entity_id")));
			}
			return ok(true);
		case "/cdpt/api/get_company_list":
			return ok(page(rows(arr("companies")), p, "company_id"));
		case "/cdpt/api/file_upload": {
			String name = p.containsKey("file.filename") ? p.get("file.filename") : "";
			String url = BASE + "/public/upload/" + (files.size() + 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
			files.put(url.substring(BASE.length()), p.get("file").getBytes(ISO_8859_1));
			set(arr("uploads").addObject(), "url", url, "user_id", user.path("id").asInt(), "size", p.get("file").length());
			return ok(set(mapper.createObjectNode(), "url", url));
		}
		case "/cdpt/api/set_user_type":
			if (user == null && !"0".equals(p.get("access_token"))) {
				return answer(TOKEN_EXP, "登录已失效，请重新登录", null);
			}
			obj("user_types").put(key, p.get("user_type"));
			return ok(true);
		// 栏目
		case "/cdpt/api/selected_and_all_category": {
			return ok(set(mapper.createObjectNode(), "all", arr("categories"), "selected", categories(0, obj("marks").get(key))));
		}
		case "/cdpt/api/sync_user_push_mark": {
			String favor = p.containsKey("favor_class_id") ? p.get("favor_class_id") : "";
			if (!favor.isEmpty()) {
				ArrayNode ids = obj("marks").putArray(key);
				for (String id : favor.split(",")) {
					if (!id.trim().isEmpty()) {
						ids.add(Integer.parseInt(id.trim()));
					}
				}
			}
			ObjectNode info = mapper.createObjectNode();
			for (int app = 1; app <= 2; app++) {
				set(info.putObject("app" + app), "selected", categories(app, obj("marks").get(key)), "all", categories(app, mapper.createArrayNode()));
			}
			return ok(info);
		}
		// 版本、日志、反馈
		case "/cdpt/api/getversion":
			return ok(data.get("version"));
		case "/cdpt/api/uselog": {
			set(arr("uselog").addObject(), "key", key).putAll((ObjectNode) mapper.valueToTree(p));
			return ok(true);
		}
		case "/cdpt/api/user_feedback": {
			String content = p.containsKey("content") ? p.get("content").trim() : "";
			if (content.isEmpty()) {
				return answer(400, "反馈内容不能为空", null);
			}
			set(arr("feedback").addObject(), "key", key, "content", content, "contact", p.get("contact"));
			return ok(true);
		}
		default:
			return null;
		}
	}

	// ---------- state helpers ----------

	private ArrayNode arr(String name) {
		if (!data.has(name)) {
			data.putArray(name);
		}
		return (ArrayNode) data.get(name);
	}

	private ObjectNode obj(String name) {
		return data.with(name);
	}

	/** Puts the key, value pairs into o. */
	private ObjectNode set(ObjectNode o, Object... keyValues) {
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], mapper.valueToTree(keyValues[i + 1]));
		}
		return o;
	}

	private ObjectNode copy(ObjectNode o) {
		ObjectNode c = mapper.createObjectNode();
		c.putAll(o);
		return c;
	}

	/** The array under key in the object name (stores, history), made when missing. */
	private ArrayNode list(String name, String key) {
		if (!obj(name).has(key)) {
			obj(name).putArray(key);
		}
		return (ArrayNode) obj(name).get(key);
	}

	private static void remove(ArrayNode a, String value) {
		for (int i = a.size() - 1; i >= 0; i--) {
			if (a.get(i).asText().equals(value)) {
				a.remove(i);
			}
		}
	}

	private static boolean contains(JsonNode a, JsonNode value) {
		for (JsonNode n : a) {
			if (value != null && n.asText().equals(value.asText())) {
				return true;
			}
		}
		return false;
	}

	private static List<ObjectNode> rows(JsonNode a) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (JsonNode n : a) {
			out.add((ObjectNode) n);
		}
		return out;
	}

	private static List<String> texts(JsonNode a) {
		List<String> out = new ArrayList<String>();
		for (JsonNode n : a) {
			out.add(n.asText());
		}
		return out;
	}

	private int nextId(String name, String field) {
		int max = 0;
		for (JsonNode n : arr(name)) {
			max = Math.max(max, n.path(field).asInt());
		}
		return max + 1;
	}

	private static long now() {
		return System.currentTimeMillis() + EIGHT_HOURS;
	}

	/** Docs that pass keep, top ones first, then newest first. */
	private List<ObjectNode> docs(Predicate<ObjectNode> keep) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode d : rows(arr("docs"))) {
			if (keep.test(d)) {
				out.add(d);
			}
		}
		out.sort((a, b) -> a.path("is_top").asBoolean() != b.path("is_top").asBoolean() ? (a.path("is_top").asBoolean() ? -1 : 1)
				: Long.compare(b.path("publish_time").asLong(), a.path("publish_time").asLong()));
		return out;
	}

	private ObjectNode doc(String uid) {
		for (ObjectNode d : rows(arr("docs"))) {
			if (d.path("uid").asText().equals(uid)) {
				return d;
			}
		}
		return null;
	}

	/** The docs of a list of uids kept oldest first, newest first. */
	private List<ObjectNode> byUid(JsonNode uids) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (String uid : uids == null ? new ArrayList<String>() : texts(uids)) {
			ObjectNode d = doc(uid);
			if (d != null) {
				out.add(0, d);
			}
		}
		return out;
	}

	/** Rows p (1-based) of ps, or the ps rows after the one whose field is begin_id. */
	private static List<ObjectNode> page(List<ObjectNode> rows, Map<String, String> p, String field) {
		int ps = p.containsKey("ps") ? Integer.parseInt(p.get("ps")) : 10;
		int start = ((p.containsKey("p") ? Integer.parseInt(p.get("p")) : 1) - 1) * ps;
		if (p.containsKey("begin_id")) {
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).path(field).asText().equals(p.get("begin_id"))) {
					start = i + 1;
				}
			}
		}
		return rows.subList(Math.min(Math.max(start, 0), rows.size()), Math.min(Math.max(start, 0) + ps, rows.size()));
	}

	/** Categories of app (0: both) in seed order: those in ids, or all of them when ids is empty; none when ids is null (nothing chosen yet). */
	private List<ObjectNode> categories(int app, JsonNode ids) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode c : rows(arr("categories"))) {
			if (ids != null && (app == 0 || c.path("app_id").asInt() == app) && (ids.size() == 0 || contains(ids, c.get("class_id")))) {
				out.add(c);
			}
		}
		return out;
	}

	/** The comments on a doc, oldest first. */
	private List<ObjectNode> comments(String uid) {
		List<ObjectNode> out = new ArrayList<ObjectNode>();
		for (ObjectNode c : rows(arr("comments"))) {
			if (c.path("news_id").asText().equals(uid)) {
				out.add(c);
			}
		}
		out.sort((a, b) -> Integer.compare(a.path("id").asInt(), b.path("id").asInt()));
		return out;
	}

	/** A comment as the app reads it: with its floor and its writer's name and picture. */
	private ObjectNode comment(ObjectNode c, List<ObjectNode> all) {
		ObjectNode row = copy(c);
		ObjectNode u = null;
		for (ObjectNode x : rows(arr("users"))) {
			if (x.path("id").asInt() == c.path("user_id").asInt()) {
				u = x;
			}
		}
		return set(row, "comment_floor", all.indexOf(c) + 1, "is_delete", 0, "user_name", u == null ? "" : u.path("user_name").asText(),
				"head_pic", u == null ? "" : u.path("head_pic").asText());
	}

	private ObjectNode user(String token) {
		JsonNode id = token == null ? null : obj("tokens").get(token);
		for (ObjectNode u : rows(arr("users"))) {
			if (id != null && u.path("id").asInt() == id.asInt()) {
				return u;
			}
		}
		return null;
	}

	/** The user whose phone or user name is name. */
	private ObjectNode findUser(String name) {
		for (ObjectNode u : rows(arr("users"))) {
			if (u.path("cellphone").asText().equals(name) || u.path("user_name").asText().equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** Issues a new token for u. */
	private ObjectNode loggedIn(ObjectNode u, String msg) {
		String token = UUID.randomUUID().toString().replace("-", "");
		obj("tokens").put(token, u.path("id").asInt());
		return set(answer(200, msg, set(mapper.createObjectNode(), "id", u.path("id").asInt(), "user_name", u.path("user_name").asText())),
				"access_token", token);
	}

	// ---------- answers ----------

	private ObjectNode answer(int code, String msg, Object info) {
		return set(mapper.createObjectNode(), "code", code, "msg", msg, "info", info);
	}

	private ObjectNode ok(Object info) {
		return answer(200, "成功", info);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** A small grey PNG for every picture the server is asked for and has not been given. */
	private byte[] image() throws IOException {
		if (image == null) {
			BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0, 0, 120, 90);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			image = out.toByteArray();
		}
		return image;
	}

	// ---------- request parameters ----------

	/** Query and body parameters; a multipart file part's bytes are kept as ISO-8859-1 text, its name under "name.filename". */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			form(new String(body, UTF_8), p);
			return p;
		}
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Pattern namePattern = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\""), filePattern = Pattern.compile("filename=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = namePattern.matcher(part);
			if (h < 0 || !name.find() || name.start() > h) {
				continue;
			}
			String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher file = filePattern.matcher(part.substring(0, h));
			if (file.find()) {
				p.put(name.group(1) + ".filename", new String(file.group(1).getBytes(ISO_8859_1), UTF_8));
				p.put(name.group(1), value);
			} else {
				p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
	}
}
