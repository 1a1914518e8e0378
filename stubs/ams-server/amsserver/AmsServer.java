/*
 * Stand-in for the AMS server, which cannot be had here. It answers the app's REST envelopes
 * (POST /ams-web/v1/trans) and serves /update.xml, the update file, images and hotlink-protected
 * videos, all computed from the in-memory state below, which is seeded from
 * stubs/ams-server/seed.json (or the file named by the system property amsserver.seed).
 * Everything it receives is recorded so that tests in the same JVM can read it.
 */
package amsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AmsServer {

	public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss,SSS";

	private static final Gson GSON = new Gson();

	/** The address every URL in an answer starts with: http://127.0.0.1:port */
	public final String base;
	public final int port;

	/** The current app version and its update; the key the video URLs are signed with. */
	public volatile String version;
	public volatile String updateInfo;
	public volatile boolean updateForce;
	public volatile String updateName;
	public volatile String key;

	/** {userId, email, mobile, password, name, photo}; photo is a path on this server. */
	public final List<JsonObject> users = new ArrayList<JsonObject>();
	/** {userId, name, photo} */
	public final List<JsonObject> publicAccounts = new ArrayList<JsonObject>();
	/** {userId (owner), friendId, remark, type, weight, position, showStatus, logo (path), createDate} */
	public final List<JsonObject> friends = new ArrayList<JsonObject>();
	/** {billId, billType, userId (owner), billVideos: [{videoId, playTime}]} */
	public final List<JsonObject> bills = new ArrayList<JsonObject>();
	/** {videoId, videoName, videoDesc, duration (s), size (bytes), uploadDate} */
	public final List<JsonObject> videos = new ArrayList<JsonObject>();
	/** {areaName, weatherList: [{dayStatus, nightStatus, dayTemperature, nightTemperature}]} */
	public volatile JsonObject weather;
	/** {x, y, width, height} */
	public volatile JsonObject logo;

	/** Verification codes sent, by mobile. */
	public final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());
	/** Users a log is asked of; device_uploadlog from that user ends the ask. */
	public final Set<Long> logAsked = Collections.synchronizedSet(new HashSet<Long>());
	/** The last device_update params, by deviceId. */
	public final Map<String, JsonObject> devices = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
	/** Every device_uploadlog params received {userId, deviceId, log}. */
	public final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<JsonObject>());

	private final List<JsonObject> trans = Collections.synchronizedList(new ArrayList<JsonObject>());
	private final List<String> gets = Collections.synchronizedList(new ArrayList<String>());
	private final Random random = new Random();
	private final HttpServer server;
	private final ExecutorService executor;

	public static void main(String[] args) throws IOException {
		AmsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("AMS server stand-in listening on " + s.base);
	}

	/** Starts a server on 127.0.0.1 at that port (0 picks a free one), seeded from the seed file. */
	public static AmsServer start(int port) throws IOException {
		return new AmsServer(port);
	}

	private AmsServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		loadSeed(System.getProperty("amsserver.seed", "stubs/ams-server/seed.json"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		base = "http://127.0.0.1:" + this.port;
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void loadSeed(String path) throws IOException {
		JsonObject seed;
		try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		JsonObject app = seed.getAsJsonObject("app");
		version = app.get("version").getAsString();
		updateInfo = app.get("info").getAsString();
		updateForce = app.get("force").getAsBoolean();
		updateName = app.get("name").getAsString();
		key = seed.get("key").getAsString();
		addAll(users, seed.getAsJsonArray("users"));
		addAll(publicAccounts, seed.getAsJsonArray("publicAccounts"));
		addAll(friends, seed.getAsJsonArray("friends"));
		addAll(bills, seed.getAsJsonArray("bills"));
		addAll(videos, seed.getAsJsonArray("videos"));
		weather = seed.getAsJsonObject("weather");
		logo = seed.getAsJsonObject("logo");
	}

	private static void addAll(List<JsonObject> list, JsonArray array) {
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
	}

	/** Every trans envelope received {busiCode, busiParams}, in order. */
	public List<JsonObject> requests() {
		synchronized (trans) {
			return new ArrayList<JsonObject>(trans);
		}
	}

	/** The busiParams of every trans request with that busiCode, in order. */
	public List<JsonObject> requests(String busiCode) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject o : requests()) {
			if (o.get("busiCode").getAsString().equals(busiCode)) {
				result.add(o.getAsJsonObject("busiParams"));
			}
		}
		return result;
	}

	/** Every other GET as "path?query", followed by " Range: <header>" when it had one. */
	public List<String> gets() {
		synchronized (gets) {
			return new ArrayList<String>(gets);
		}
	}

	/** The object in the list whose field has that number, or null. */
	public static JsonObject find(List<JsonObject> list, String field, long id) {
		synchronized (list) {
			for (JsonObject o : list) {
				if (o.has(field) && o.get(field).getAsLong() == id) {
					return o;
				}
			}
		}
		return null;
	}

	/** The byte a video holds at an offset. */
	public static byte videoByte(long videoId, long offset) {
		long x = videoId * 0x9E3779B97F4A7C15L + offset;
		x = (x ^ (x >>> 29)) * 0xBF58476D1CE4E5B9L;
		return (byte) (x ^ (x >>> 32));
	}

	/** The content of the update file of that name. */
	public static byte[] updateBytes(String name) {
		byte[] data = new byte[4096 + (name.length() << 4)];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (name.charAt(i % name.length()) + i);
		}
		return data;
	}

	public String url(String path) {
		return path == null ? null : base + path;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST") && path.equals("/ams-web/v1/trans")) {
				JsonObject envelope;
				try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
					envelope = JsonParser.parseReader(r).getAsJsonObject();
				}
				if (!envelope.has("busiParams") || !envelope.get("busiParams").isJsonObject()) {
					envelope.add("busiParams", new JsonObject());
				}
				trans.add(envelope);
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer(
						envelope.get("busiCode").getAsString(), envelope.getAsJsonObject("busiParams")))
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String range = ex.getRequestHeaders().getFirst("Range");
			String query = ex.getRequestURI().getRawQuery();
			gets.add(path + (query == null ? "" : "?" + query) + (range == null ? "" : " Range: " + range));
			if (path.equals("/update.xml")) {
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update><version>" + escape(version)
						+ "</version><info>" + escape(updateInfo) + "</info><force>" + updateForce
						+ "</force><name>" + escape(updateName) + "</name><url>" + escape(url("/update/" + updateName))
						+ "</url></update>\n";
				send(ex, 200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/update/" + updateName)) {
				send(ex, 200, "application/vnd.android.package-archive", updateBytes(updateName));
			} else if (path.startsWith("/images/")) {
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				int rgb = new Color(path.hashCode() & 0xffffff).getRGB();
				for (int y = 0; y < 64; y++) {
					for (int x = 0; x < 64; x++) {
						image.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
			} else if (path.startsWith("/videos/")) {
				sendVideo(ex, path, query, range);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// the client went away before the answer was written
		} finally {
			ex.close();
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	private void sendVideo(HttpExchange ex, String path, String query, String range) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		String t = q.get("t");
		boolean valid = false;
		try {
			valid = t != null && Long.parseLong(t, 16) >= System.currentTimeMillis() / 1000
					&& md5(key + path.substring(0, path.lastIndexOf('/') + 1) + t).equals(q.get("sign"));
		} catch (NumberFormatException e) {
			valid = false;
		}
		if (!valid) {
			send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = path.substring("/videos/".length());
		JsonObject video = null;
		if (name.matches("\\d+\\.mp4")) {
			video = find(videos, "videoId", Long.parseLong(name.substring(0, name.length() - 4)));
		}
		if (video == null) {
			send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long videoId = video.get("videoId").getAsLong();
		long size = video.get("size").getAsLong();
		long from = 0;
		long to = size - 1;
		int status = 200;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] ab = range.substring(6).split("-", 2);
			from = Long.parseLong(ab[0].trim());
			if (ab.length > 1 && !ab[1].trim().isEmpty()) {
				to = Math.min(Long.parseLong(ab[1].trim()), size - 1);
			}
			if (from >= size || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.sendResponseHeaders(status, to - from + 1);
		OutputStream out = ex.getResponseBody();
		byte[] chunk = new byte[8192];
		for (long pos = from; pos <= to; ) {
			int n = (int) Math.min(chunk.length, to - pos + 1);
			for (int i = 0; i < n; i++) {
				chunk[i] = videoByte(videoId, pos + i);
			}
			out.write(chunk, 0, n);
			pos += n;
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat(DATE_PATTERN).format(new Date());
	}

	private static long num(JsonObject o, String field, long def) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsLong() : def;
	}

	private static String str(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
	}

	private static JsonObject reply(int code, String message, JsonElement respDate) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("message", message);
		r.add("respDate", respDate);
		return r;
	}

	/** The user or public account with that id, or null. */
	private JsonObject account(long id) {
		JsonObject a = find(users, "userId", id);
		return a != null ? a : find(publicAccounts, "userId", id);
	}

	private synchronized JsonObject answer(String busiCode, JsonObject p) {
		switch (busiCode) {
		case "user_login": {
			String account = str(p, "email");
			for (JsonObject u : users) {
				if (account != null && (account.equals(str(u, "email")) || account.equals(str(u, "mobile")))
						&& str(u, "password") != null && str(u, "password").equals(str(p, "password"))) {
					JsonObject info = new JsonObject();
					info.add("userId", u.get("userId"));
					info.addProperty("name", str(u, "name"));
					info.addProperty("photo", url(str(u, "photo")));
					return reply(0, "ok", info);
				}
			}
			return reply(1, "wrong account or password", null);
		}
		case "send_code": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(str(p, "mobile"), code);
			return reply(0, "ok", null);
		}
		case "user_mobile_signUp": {
			String mobile = str(p, "mobile");
			String sent = codes.get(mobile);
			if (sent == null || !sent.equals(str(p, "code"))) {
				return reply(1, "wrong verification code", null);
			}
			for (JsonObject u : users) {
				if (mobile.equals(str(u, "mobile"))) {
					return reply(1, "this mobile is already registered", null);
				}
			}
			long id = 0;
			for (JsonObject a : users) {
				id = Math.max(id, a.get("userId").getAsLong());
			}
			for (JsonObject a : publicAccounts) {
				id = Math.max(id, a.get("userId").getAsLong());
			}
			JsonObject u = new JsonObject();
			u.addProperty("userId", id + 1);
			u.addProperty("mobile", mobile);
			u.addProperty("password", str(p, "password"));
			u.addProperty("name", str(p, "name"));
			u.addProperty("photo", "/images/user" + (id + 1) + ".png");
			users.add(u);
			codes.remove(mobile);
			return reply(0, "ok", null);
		}
		case "user_logout":
			return reply(0, "ok", null);
		case "device_update": {
			devices.put(str(p, "deviceId"), p);
			long userId = num(p, "userId", 0);
			JsonObject d = new JsonObject();
			d.addProperty("deviceId", str(p, "deviceId"));
			d.addProperty("userId", userId);
			if (logAsked.contains(userId)) {
				d.addProperty("op", "GET_LOG");
				d.addProperty("safetyValve", 1);
			} else {
				d.addProperty("safetyValve", 0);
			}
			return reply(0, "ok", d);
		}
		case "device_uploadlog":
			logs.add(p);
			logAsked.remove(num(p, "userId", 0));
			return reply(0, "ok", null);
		case "friend_friendsList":
			return reply(0, "ok", friendList(num(p, "userId", 0)));
		case "friend_create": {
			long userId = num(p, "userId", 0);
			long friendId = num(p, "friendId", 0);
			JsonObject a = account(friendId);
			if (a == null) {
				return reply(1, "no such account", null);
			}
			boolean known = false;
			for (JsonObject f : friends) {
				known |= num(f, "userId", 0) == userId && num(f, "friendId", 0) == friendId;
			}
			if (!known) {
				JsonObject f = new JsonObject();
				f.addProperty("userId", userId);
				f.addProperty("friendId", friendId);
				f.addProperty("remark", str(p, "remark") != null ? str(p, "remark") : str(a, "name"));
				f.addProperty("type", publicAccounts.contains(a) ? 2 : 1);
				f.addProperty("weight", 0);
				f.addProperty("position", 0);
				f.addProperty("showStatus", 1);
				f.addProperty("createDate", now());
				friends.add(f);
			}
			return reply(0, "ok", friendList(userId));
		}
		case "sharedVideoUsers_list": {
			long type = num(p, "type", 0);
			JsonArray list = new JsonArray();
			for (JsonObject a : publicAccounts) {
				if (type == 2 || (type == 4 && num(a, "userId", 0) == num(p, "userId", -1))) {
					JsonObject f = new JsonObject();
					f.add("friendId", a.get("userId"));
					f.add("userId", a.get("userId"));
					f.addProperty("name", str(a, "name"));
					f.addProperty("photo", url(str(a, "photo")));
					f.addProperty("type", 2);
					list.add(f);
				}
			}
			return reply(0, "ok", list);
		}
		case "bill_allOfFriendBillDetailinfo": {
			long owner = num(p, "friendId", 0);
			long start = num(p, "iDisplayStart", 0);
			long length = num(p, "iDisplayLength", Integer.MAX_VALUE);
			JsonArray list = new JsonArray();
			int i = 0;
			for (JsonObject b : bills) {
				if (num(b, "userId", 0) == owner && i++ >= start && list.size() < length) {
					list.add(bill(b));
				}
			}
			return reply(0, "ok", list);
		}
		case "weather_list":
			return reply(0, "ok", weather);
		case "param_playLogo":
			return reply(0, "ok", logo);
		default:
			return reply(1, "unknown busiCode " + busiCode, null);
		}
	}

	private JsonArray friendList(long userId) {
		JsonArray list = new JsonArray();
		for (JsonObject f : friends) {
			if (num(f, "userId", 0) != userId) {
				continue;
			}
			JsonObject a = account(num(f, "friendId", 0));
			JsonObject dto = f.deepCopy();
			dto.addProperty("name", a == null ? null : str(a, "name"));
			dto.addProperty("photo", a == null ? null : url(str(a, "photo")));
			dto.addProperty("logo", url(str(f, "logo")));
			list.add(dto);
		}
		return list;
	}

	private JsonObject bill(JsonObject b) {
		JsonObject dto = new JsonObject();
		dto.add("billId", b.get("billId"));
		dto.add("billType", b.get("billType"));
		JsonArray items = new JsonArray();
		for (JsonElement e : b.getAsJsonArray("billVideos")) {
			JsonObject item = e.getAsJsonObject();
			long videoId = item.get("videoId").getAsLong();
			JsonObject v = find(videos, "videoId", videoId);
			JsonObject vo = new JsonObject();
			vo.addProperty("videoUrl", url("/videos/" + videoId + ".mp4"));
			vo.addProperty("videoName", str(v, "videoName"));
			vo.addProperty("videoDesc", str(v, "videoDesc"));
			vo.addProperty("thumbUrl", url("/images/video" + videoId + ".png"));
			vo.add("duration", v.get("duration"));
			vo.add("size", v.get("size"));
			vo.add("uploadDate", v.get("uploadDate"));
			JsonObject bv = new JsonObject();
			bv.addProperty("videoId", videoId);
			bv.add("playTime", item.get("playTime"));
			bv.add("videoVO", vo);
			items.add(bv);
		}
		dto.add("billVideos", items);
		return dto;
	}
}
