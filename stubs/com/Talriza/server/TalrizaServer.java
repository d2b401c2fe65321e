package com.Talriza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stand-in for the app's server, which can't be had here. It answers what the app asks on the
 * JDK's HTTP server at 127.0.0.1 and keeps everything it is told in memory, until it stops: users,
 * sites and groups with their members, posts with their replies, likes, tags and autoposts,
 * services, uploaded photos. Errors are {"message": ...}, and
 * the image URLs it hands out point back at it, through the request's Host header.
 */
public class TalrizaServer {

	private static final String HEADLESS = "_***HEADLESS*USER***_";
	private static final Pattern UNLIKE = Pattern.compile("/api/2/users/me/likes/([^/]+)");
	private static final Pattern MEMBERS = Pattern.compile("/api/2/users/me/sites/([^/]+)/members");
	private static final Pattern HEADER_TOKEN = Pattern.compile("token=([^,\\s]*)");
	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"");
	private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

	private final HttpServer server;
	private final SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyy HH:mm:ss Z", Locale.US);
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Site> sites = new LinkedHashMap<>();
	private final Map<String, Post> posts = new LinkedHashMap<>();
	private String latestAppVersion = "2.0";
	private int next = 1;

	private static class User {
		String id, email, password, token, name, device;
		boolean headless;
		long created = System.currentTimeMillis(), updated = created;
	}

	private static class Site {
		String id, name, address, secret, password;
		boolean priv, group, primary;
		int permission = 1;
		User owner;
		long updated = System.currentTimeMillis();
		List<User> members = new ArrayList<>();
		Set<String> tags = new LinkedHashSet<>();
		List<String[]> externals = new ArrayList<>(); // external_id, name, url
	}

	private static class Post {
		String id, title, body, latitude, longitude;
		Site site;
		User author;
		Post parent;
		Part photo;
		List<Part> files = new ArrayList<>();
		boolean priv;
		int views, comments, images;
		long date = System.currentTimeMillis();
		List<Post> replies = new ArrayList<>();
		Set<User> likes = new LinkedHashSet<>();
		List<String> tags = new ArrayList<>(), autoposts = new ArrayList<>();
	}

	// An uploaded file, or an image to answer with.
	private record Part(String type, byte[] data) {}

	private static class Request {
		String method, path, host, auth;
		Map<String, List<String>> params = new LinkedHashMap<>();
		List<Part> files = new ArrayList<>();

		// The last value sent under name, or null.
		String get(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(values.size() - 1);
		}
	}

	// An error answer: {"message": ...} with this status.
	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	// Starts the server on 127.0.0.1 at port, 0 for any free one.
	public TalrizaServer(int port) {
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	// Port from args[0], 8080 by default; runs until killed.
	public static void main(String[] args) {
		System.out.println(new TalrizaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setLatestAppVersion(String version) {
		latestAppVersion = version;
	}

	// Adds a service to the site (the app can't) and returns its external_id.
	public synchronized String addExternal(String siteId, String name, String url) {
		Site s = sites.get(siteId);
		if (s == null) {
			throw new IllegalArgumentException("no site " + siteId);
		}
		s.externals.add(new String[] { id(), name, url });
		s.updated = System.currentTimeMillis();
		return s.externals.get(s.externals.size() - 1)[0];
	}

	// The sites with posts, tags and externals of the user with this e-mail (or token, for a
	// headless user) as the sync answers them, or null for no such user.
	public synchronized JSONArray sites(String who) {
		return find(who) == null ? null : sitesOf(find(who), baseUrl().substring(7));
	}

	// The names of the services the post was autoposted to.
	public synchronized List<String> autoposts(String postId) {
		Post p = posts.get(postId);
		return p == null ? new ArrayList<String>() : new ArrayList<String>(p.autoposts);
	}

	// The sizes in bytes of the files uploaded with the post.
	public synchronized List<Integer> uploads(String postId) {
		Post p = posts.get(postId);
		return p == null ? new ArrayList<Integer>() : p.files.stream().map(f -> f.data().length).collect(Collectors.toList());
	}

	// Whether the user with this e-mail (or token) likes the post.
	public synchronized boolean likes(String who, String postId) {
		Post p = posts.get(postId);
		return p != null && p.likes.contains(find(who));
	}

	private void handle(HttpExchange ex) throws IOException {
		Object answer;
		int code = 200;
		try {
			Request r = read(ex);
			synchronized (this) {
				answer = route(r);
			}
		} catch (Exception e) {
			code = e instanceof Fail ? ((Fail) e).code : 500;
			answer = obj("message", e instanceof Fail ? e.getMessage() : e.toString());
		}
		Part out = answer instanceof Part ? (Part) answer
				: new Part("application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", out.type());
		ex.sendResponseHeaders(code, out.data().length);
		ex.getResponseBody().write(out.data());
		ex.close();
	}

	private Object route(Request r) {
		if (r.method.equals("GET") && r.path.startsWith("/images/")) {
			return image(r.path);
		}
		switch (r.method + " " + r.path) {
		case "POST /phone2/register": return register(r);
		case "POST /phone2/login":
			User u = byEmail(r.get("email"));
			check(u != null && u.password != null && u.password.equals(r.get("password")), 401,
					"Invalid email or password");
			return account(u, r.get("email"), r.host);
		case "POST /phone2/no_account_registration":
			u = newUser(null);
			u.headless = true;
			u.name = HEADLESS;
			String address = "anon" + u.id;
			while (siteAt(address) != null) {
				address += "0";
			}
			newSite(u, address, address, false, false, true);
			return account(u, null, r.host);
		case "POST /phone2/sites": return sitesOf(user(r), r.host);
		case "POST /phone2/me":
			u = user(r);
			u.device = r.get("device");
			return profile(u, null, r.host);
		case "POST /phone2/site": return createSite(r);
		case "POST /phone2/upload": return upload(r, false);
		case "POST /phone2/post": return upload(r, true);
		case "DELETE /phone2/post": return delete(r);
		case "GET /phone2/autopost": return autopost(r);
		case "GET /phone2/app_info":
			return obj("app_store_url", "market://details?id=com.Talriza", "latest_app_version", latestAppVersion,
					"upgrade_alert_wait", "86400");
		case "POST /api/2/users/me/likes": return like(r, r.get("post_id"), true);
		}
		Matcher m = UNLIKE.matcher(r.path);
		if (r.method.equals("DELETE") && m.matches()) {
			return like(r, m.group(1), false);
		}
		m = MEMBERS.matcher(r.path);
		check(m.matches() && (r.method.equals("GET") || r.method.equals("POST")), 404, "not found");
		return members(r, m.group(1), r.method.equals("POST"));
	}

	private Object register(Request r) {
		String email = need(r, "email"), password = need(r, "password"), address = need(r, "address");
		User u = byEmail(email);
		check(u == null || u.password == null, 400, "Email has already been taken");
		check(siteAt(address) == null, 400, "Site address has already been taken");
		u = u != null ? u : newUser(email.trim());
		u.password = password;
		u.name = address.trim();
		u.updated = System.currentTimeMillis();
		newSite(u, address, address, false, false, true);
		return account(u, email, r.host);
	}

	private Object createSite(Request r) {
		User u = user(r);
		// A group sends its name as "name"; a site is named by its address.
		String address = need(r, "address"), name = text(r.get("name")), password = r.get("site_password");
		check(siteAt(address) == null, 400, "Site address has already been taken");
		boolean group = flag(r.get("is_group"));
		name = group && !name.trim().isEmpty() ? name : address;
		boolean priv = group ? flag(r.get("private")) : password != null && !password.trim().isEmpty();
		Site s = newSite(u, name, address, priv, group, false);
		s.password = password;
		String permission = text(r.get("post_permission")).trim();
		s.permission = permission.matches("\\d{1,9}") ? Integer.parseInt(permission) : s.permission;
		return site(s, u, r.host, false);
	}

	private Object upload(Request r, boolean reply) {
		User u = user(r);
		Post parent = reply ? post(r.get("parent_id")) : null;
		Site s = reply ? parent.site : sites.get(r.get("site_id"));
		check(s != null, 404, "No such site");
		check(s.members.contains(u), 403, "You can't post to this site");
		Post p = new Post();
		p.title = text(r.get("title"));
		p.body = text(r.get("body"));
		check(!p.title.trim().isEmpty() || !p.body.trim().isEmpty(), 400, "A post needs a title or a body");
		p.id = id();
		p.site = s;
		p.author = u;
		p.parent = parent;
		p.priv = flag(r.get("private"));
		p.latitude = text(r.get("latitude"));
		p.longitude = text(r.get("longitude"));
		Arrays.stream(text(r.get("tags")).split(",")).map(String::trim).filter(t -> !t.isEmpty()).forEach(p.tags::add);
		s.tags.addAll(p.tags);
		p.files.addAll(r.files);
		for (Part f : r.files) {
			String type = imageType(f);
			if (type != null && p.images++ == 0) {
				p.photo = new Part(type, f.data());
			}
		}
		posts.put(p.id, p);
		if (parent != null) {
			parent.replies.add(p);
		}
		if (flag(r.get("autopost"))) {
			autopost(p, null);
		}
		s.updated = p.date;
		return post(p, u, r.host);
	}

	private Object delete(Request r) {
		User u = user(r);
		Post p = post(r.get("post_id"));
		check(p.author == u || p.site.owner == u, 403, "You can't delete this post");
		remove(p);
		return new JSONObject();
	}

	private void remove(Post p) {
		new ArrayList<>(p.replies).forEach(this::remove);
		posts.remove(p.id);
		posts.values().forEach(q -> q.replies.remove(p));
	}

	private Object autopost(Request r) {
		User u = user(r);
		Post p = post(r.get("post_id"));
		check(r.get("site_id") == null || r.get("site_id").equals(p.site.id), 400, "The post is not in that site");
		check(p.site.members.contains(u), 403, "You are not a member of this site");
		check(!p.site.externals.isEmpty(), 400, "This site has no services to autopost to");
		String chosen = text(r.get("external_sites"));
		JSONObject choice = null;
		try {
			choice = new JSONObject(chosen.startsWith("%") ? decode(chosen) : chosen);
		} catch (Exception e) {
		}
		check(autopost(p, choice) > 0, 400, "No service chosen");
		return new JSONObject();
	}

	// Records the autopost to the chosen services, all for no choice, and returns how many.
	private int autopost(Post p, JSONObject choice) {
		List<String[]> chosen = p.site.externals.stream().filter(e -> choice == null
				|| choice.optBoolean("__AUTO_POST_ALL__") || choice.optBoolean(e[0])).collect(Collectors.toList());
		chosen.stream().map(e -> e[1]).filter(name -> !p.autoposts.contains(name)).forEach(p.autoposts::add);
		return chosen.size();
	}

	private Object like(Request r, String postId, boolean like) {
		User u = user(r);
		Post p = post(postId);
		check(!p.site.priv || p.site.members.contains(u), 403, "You are not a member of this site");
		p.likes.remove(u);
		if (like) {
			p.likes.add(u);
		}
		return new JSONObject();
	}

	private Object members(Request r, String siteId, boolean add) {
		User u = user(r);
		Site s = sites.get(siteId);
		check(s != null, 404, "No such site");
		check(s.members.contains(u), 403, "You are not a member of this site");
		if (add) {
			for (String email : need(r, "email_addresses").split(",")) {
				User m = email.trim().isEmpty() ? null : byEmail(email) != null ? byEmail(email) : newUser(email.trim());
				if (m != null && !s.members.contains(m)) {
					s.members.add(m);
				}
			}
			s.updated = System.currentTimeMillis();
		}
		return list(s.members.stream().map(m -> obj("id", m.id, "email_address", text(m.email), "first_name", "",
				"last_name", "", "display_name", m.name, "profile_pic_75", avatar(m, r.host, 75),
				"profile_pic_35", avatar(m, r.host, 35),
				"current_role", m == s.owner ? "owner" : m.password == null && !m.headless ? "invited" : "member")));
	}

	// Uploaded photos as sent; avatars, member pictures and service icons are placeholders.
	private Object image(String path) {
		Post p = path.startsWith("/images/photo/") ? posts.get(path.substring(14)) : null;
		if (p != null && p.photo != null) {
			return p.photo;
		}
		check(path.startsWith("/images/avatar/") || path.startsWith("/images/icon/"), 404, "not found");
		return new Part("image/png", png(path.hashCode() & 0x7f7f7f | 0x808080));
	}

	private JSONObject account(User u, String email, String host) {
		return obj("info", profile(u, email, host), "sites", sitesOf(u, host));
	}

	// The profile, with email as typed when given.
	private JSONObject profile(User u, String email, String host) {
		return obj("nickname", u.name, "display_name", u.name, "short_name", u.name, "user_id", u.headless ? "null" : u.id,
				"token", u.token, "created_at", date(u.created), "updated_at", date(u.updated),
				"email", email != null ? email : text(u.email), "image_url_75", avatar(u, host, 75),
				"image_url_35", avatar(u, host, 35));
	}

	private JSONArray sitesOf(User u, String host) {
		return list(sites.values().stream().filter(s -> s.members.contains(u)).map(s -> site(s, u, host, true)));
	}

	// One site; full adds its posts (not the replies), tags and externals.
	private JSONObject site(Site s, User viewer, String host, boolean full) {
		JSONObject info = obj("site_id", s.id, "name", s.name, "hostname", s.address,
				"url", "http://" + host + "/" + encode(s.address), "updated_at", date(s.updated), "primary", s.primary,
				"private", s.priv, "is_group", s.group, "view_posts_in_reverse", false, "post_permission", s.permission);
		JSONObject member = obj("info", obj("secret", text(s.secret)));
		return !full ? obj("info", info, "member", member) : obj("info", info, "member", member,
				"posts", list(posts.values().stream().filter(p -> p.site == s && p.parent == null).map(p -> post(p, viewer, host))),
				"tags", list(s.tags.stream().map(t -> obj("name", t))),
				"externals", list(s.externals.stream().map(e -> obj("external_id", e[0], "name", e[1], "url", e[2],
						"icon_url", "http://" + host + "/images/icon/" + e[0] + ".png"))));
	}

	private JSONObject post(Post p, User viewer, String host) {
		String photo = p.photo == null ? "" : "http://" + host + "/images/photo/" + p.id;
		return obj("info", obj("post_id", p.id, "site_id", p.site.id, "title", p.title, "body", p.body,
				"tags", new JSONArray(p.tags), "thumbnail_url_small", photo, "thumbnail_url_medium", photo,
				"content_parts_count", p.body.trim().isEmpty() ? "0" : "1", "image_parts_count", String.valueOf(p.images),
				"url", "http://" + host + "/" + encode(p.site.address) + "/" + p.id, "date", date(p.date),
				"views", p.views, "comment_count", p.comments, "replies_count", p.replies.size(),
				"likes_count", p.likes.size(), "user_likes_post", p.likes.contains(viewer), "private", p.priv,
				"comments_enabled", true, "author", p.author.headless ? JSONObject.NULL : p.author.name,
				"author_image_url_35", avatar(p.author, host, 35), "author_image_url_75", avatar(p.author, host, 75),
				"latitude", p.latitude, "longitude", p.longitude, "parent_id", p.parent == null ? null : p.parent.id));
	}

	// A JSON object of these keys and values in turn, leaving out null values.
	private static JSONObject obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				map.put((String) pairs[i], pairs[i + 1]);
			}
		}
		return new JSONObject(map);
	}

	private static JSONArray list(Stream<JSONObject> items) {
		return new JSONArray(items.collect(Collectors.toList()));
	}

	private Post post(String id) {
		Post p = id == null ? null : posts.get(id);
		check(p != null, 404, "No such post");
		return p;
	}

	private User newUser(String email) {
		User u = new User();
		u.id = id();
		u.email = email;
		u.name = email;
		u.token = token();
		users.put(u.id, u);
		return u;
	}

	private Site newSite(User owner, String name, String address, boolean priv, boolean group, boolean primary) {
		Site s = new Site();
		s.id = id();
		s.name = name.trim();
		s.address = address.trim();
		s.priv = priv;
		s.group = group;
		s.primary = primary;
		s.owner = owner;
		s.secret = priv ? token() : null;
		s.members.add(owner);
		sites.put(s.id, s);
		return s;
	}

	private Site siteAt(String address) {
		return sites.values().stream().filter(s -> s.address.equalsIgnoreCase(address.trim())).findFirst().orElse(null);
	}

	// Who calls: Basic e-mail and password, else a token or api_key parameter, else the
	// Authorization header's token.
	private User user(Request r) {
		String auth = r.auth == null ? "" : r.auth.trim();
		if (auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			String login = new String(Base64.getMimeDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
			int colon = login.indexOf(':');
			User u = colon < 0 ? null : byEmail(login.substring(0, colon));
			check(u != null && login.substring(colon + 1).equals(u.password), 401, "Invalid email or password");
			return u;
		}
		Matcher m = HEADER_TOKEN.matcher(auth);
		User u = byToken(r.get("token"));
		u = u != null ? u : byToken(r.get("api_key"));
		u = u != null || !m.find() ? u : byToken(m.group(1));
		check(u != null, 401, "Invalid token, please log in again");
		return u;
	}

	private User find(String who) {
		User u = byEmail(who);
		return u != null ? u : byToken(who);
	}

	private User byEmail(String email) {
		return users.values().stream().filter(u -> email != null && u.email != null && u.email.equalsIgnoreCase(email.trim()))
				.findFirst().orElse(null);
	}

	private User byToken(String token) {
		return users.values().stream().filter(u -> u.token.equals(token)).findFirst().orElse(null);
	}

	// Fails with {"message": text} and this status unless ok.
	private static void check(boolean ok, int code, String text) {
		if (!ok) {
			throw new Fail(code, text);
		}
	}

	private static String need(Request r, String name) {
		String value = r.get(name);
		check(value != null && !value.trim().isEmpty(), 400, name + " can't be blank");
		return value;
	}

	private static boolean flag(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private String id() {
		return String.valueOf(next++);
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return String.format("%032x", new BigInteger(1, b));
	}

	private String date(long time) {
		return format.format(new Date(time));
	}

	private static String avatar(User u, String host, int size) {
		return "http://" + host + "/images/avatar/" + u.id + "_" + size + ".png";
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private Request read(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod().toUpperCase(Locale.US);
		r.path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("(.)/$", "$1");
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.host = r.host != null ? r.host : baseUrl().substring(7);
		r.auth = ex.getRequestHeaders().getFirst("Authorization");
		form(ex.getRequestURI().getRawQuery(), r);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = text(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.toLowerCase(Locale.US).startsWith("multipart/")) {
			multipart(body, type, r);
		} else {
			form(new String(body, StandardCharsets.ISO_8859_1), r);
		}
		return r;
	}

	// Form bodies and query strings. The app doesn't encode its query strings (the likes one even
	// starts "?api_token="), so stray "?" and "%" are taken as they are.
	private static void form(String s, Request r) {
		for (String pair : text(s).split("&")) {
			pair = pair.replaceAll("^\\?+", "");
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				r.params.computeIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), k -> new ArrayList<>())
						.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			int hi = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1;
			int lo = i + 2 < in.length ? Character.digit(in[i + 2], 16) : -1;
			out.write(in[i] == '%' && hi >= 0 && lo >= 0 ? hi * 16 + lo : in[i] == '+' ? ' ' : in[i]);
			i += in[i] == '%' && hi >= 0 && lo >= 0 ? 2 : 0;
		}
		return text(out.toByteArray());
	}

	// UTF-8 where the bytes are UTF-8, else ISO-8859-1, what commons-httpclient sends by default.
	private static String text(byte[] b) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	// multipart/form-data: parts with a filename are files, the others text fields.
	private static void multipart(byte[] bytes, String type, Request r) {
		Matcher m = BOUNDARY.matcher(type);
		String body = new String(bytes, StandardCharsets.ISO_8859_1), delimiter = "\r\n--" + (m.find() ? m.group(1) : "");
		int pos = body.indexOf(delimiter.substring(2));
		while (pos >= 0 && !body.startsWith("--", pos + delimiter.length() - 2)) {
			int start = body.indexOf("\r\n", pos) + 2, head = body.indexOf("\r\n\r\n", start);
			int end = head < 0 ? -1 : body.indexOf(delimiter, head + 4);
			if (start < 2 || end < 0) {
				return;
			}
			String headers = "\n" + body.substring(start, head);
			byte[] data = Arrays.copyOfRange(bytes, head + 4, end);
			Matcher name = NAME.matcher(headers), ctype = TYPE.matcher(headers);
			if (FILENAME.matcher(headers).find()) {
				r.files.add(new Part(ctype.find() ? ctype.group(1).trim() : "", data));
			} else if (name.find()) {
				r.params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(text(data));
			}
			pos = end + 2;
		}
	}

	// The image type of an uploaded file, by its Content-Type or its first bytes; null if none.
	private static String imageType(Part f) {
		String head = new String(f.data(), 0, Math.min(f.data().length, 4), StandardCharsets.ISO_8859_1);
		if (f.type().toLowerCase(Locale.US).startsWith("image/")) {
			return f.type();
		}
		return head.startsWith("\u00ff\u00d8\u00ff") ? "image/jpeg" : head.equals("\u0089PNG") ? "image/png"
				: head.equals("GIF8") ? "image/gif" : null;
	}

	// A 75x75 PNG of one colour.
	private static byte[] png(int rgb) {
		int size = 75, row = 1 + 3 * size;
		byte[] raw = new byte[size * row], buffer = new byte[4096];
		for (int i = 0; i < raw.length; i++) {
			raw[i] = i % row == 0 ? 0 : (byte) (rgb >> (8 * (2 - (i % row - 1) % 3)));
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	// A PNG chunk: length, type, data and the CRC of type and data.
	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(data.length + 12).putInt(data.length);
		b.put(type.getBytes(StandardCharsets.ISO_8859_1)).put(data);
		CRC32 crc = new CRC32();
		crc.update(b.array(), 4, data.length + 4);
		out.writeBytes(b.putInt((int) crc.getValue()).array());
	}
}
