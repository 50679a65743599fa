// The project's replacement server for the app's servers: the state it keeps (users, sessions, media, groups, broadcasts, ...) and every action the app calls.
package com.pelsavia.server;

import static com.pelsavia.server.Json.obj;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * All state lives here, in memory, for as long as the server runs. Every public-facing method is
 * synchronized, so the HTTP and HTTPS threads see one consistent state.
 */
final class Actions {

	static final String FUNCTIONS_URL = "https://videoapp.example/videocloudsecure/videocloud.svc/";
	static final String MEDIA_URL = "http://mediahost.example/";
	/** The newest app version, sent as setting "version"; the app's versionName is 1.0. */
	static final String LATEST_VERSION = "1.0";
	/** Quotas in MB, the unit of totalStorage and totalUsage. */
	static final int FREE_STORAGE_MB = 1024, PAID_STORAGE_MB = 100 * 1024;

	static final class User {
		int id, level;
		String phone, name = "", country = "", facebookId, pass, regDate, pushToken;
		boolean orange, orangeSubscriber, blocked, disabled;
		int storageMb = FREE_STORAGE_MB;
		final Set<Integer> follows = new LinkedHashSet<>();
		/** Contacts (phone as the app posted it) that are app users, by user id. */
		final Map<String, Integer> favorites = new LinkedHashMap<>();
	}

	static final class Media {
		int id, creator, length, views, state;
		boolean picture, hd, landscape;
		String title = "", address = "", city = "", country = "", lat = "", lon = "", created;
	}

	static final class Member {
		String phone;
		int userId;
		boolean admin;
	}

	static final class Item {
		int mediaId, sender;
		String sent;
	}

	static final class Group {
		int id;
		String title, lastActive;
		final List<Member> members = new ArrayList<>();
		/** Oldest first: sent dates only grow. */
		final List<Item> items = new ArrayList<>();
	}

	static final class Broadcast {
		int id, owner, privacy, views, liveViews;
		String description = "";
		boolean live = true;
		long created, started, ended;
	}

	static final class Comment {
		int id, bid, poster;
		String text, date;
		long time;
	}

	/** type 1 broadcast (shown as 6 while live), 3 commented, 4 watched, 5 started following. */
	static final class Activity {
		int type, user, bid, target;
		long time;
	}

	private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, String> verifyCodes = new HashMap<>();
	String networkPhone, ipCountry = "United States";
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<Integer, Media> media = new LinkedHashMap<>();
	private final Map<Integer, Group> groups = new LinkedHashMap<>();
	private final Map<Integer, Broadcast> broadcasts = new LinkedHashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Activity> activities = new ArrayList<>();
	/** Uploaded files by path: pictures/ID.jpg, thumb/ID.jpg, capture/BID.jpg. */
	private final Map<String, byte[]> files = new HashMap<>();
	private final Path recordDir, hlsDir;
	private final SecureRandom random = new SecureRandom();
	/** Media and broadcasts share one id range: both publish to the ingest as mp4:ID. */
	private int nextUser = 1, nextGroup = 1, nextMedia = 1, nextComment = 1;
	private long lastStamp;

	Actions(Path recordDir, Path hlsDir) {
		this.recordDir = recordDir;
		this.hlsDir = hlsDir;
	}

	/** One action of the functions service (videocloud.svc) or of the broadcaster service (broadcaster.svc). */
	synchronized ReplacementServer.Reply call(boolean broadcaster, String action, Map<String, String> q, byte[] body, String cookies) {
		User u = sessionUser(cookies);
		switch (action) {
			case "loginUser": {
				User found = users.get(num(q.get("userId")));
				return login(found != null ? found : byPhone(q.get("phoneNumber")), broadcaster);
			}
			case "registerUser": return registerUser(q, broadcaster);
			case "registerOrangeNetworkUser": {
				if (digits(q.get("phoneNumber")).isEmpty()) return status("No phone number");
				User found = findOrCreate(q.get("phoneNumber"), "");
				found.orange = true;
				return login(found, broadcaster);
			}
			case "initUserWith": return initUserWith(q.get("id"), broadcaster);
			case "getAppSettings": case "getAndroidAppSettings": return text(settings(u));
			case "getPhoneNumberFromHeader": return text(networkPhone == null ? "" : networkPhone);
			case "getOnebipUrl": return text(MEDIA_URL + "onebip/pay.php?phoneNumber=" + digits(q.get("phoneNumber")));
			case "getUser": return getUser(q.get("id"));
			case "getFeed": return feed(u, q);
			case "getRealTimeBroadcastData": case "getBroadcastData": {
				Broadcast b = broadcasts.get(num(q.get("bid")));
				return b == null ? status("Broadcast not found") : ok(broadcastJson(b, u));
			}
			case "getBroadcastComments": {
				List<Object> list = new ArrayList<>();
				for (Comment c : comments) {
					if (c.bid == num(q.get("bid"))) list.add(commentJson(c));
				}
				return ok(list);
			}
			case "AddBroadcastView": return addView(u, num(q.get("bid")));
			case "createNewBroadcast": return createBroadcast(u, q);
			case "getUserBroadcast": {
				int owner = num(q.get("userId"));
				return ok(page(broadcastList(b -> b.owner == owner && visible(b, u), u), q));
			}
			case "postBroadcastToFacebook": {
				Broadcast b = broadcasts.get(num(q.get("bid")));
				if (b == null) return status("Broadcast not found");
				Activity a = new Activity();
				a.type = 1;
				a.user = b.owner;
				a.bid = b.id;
				a.time = b.created;
				return ok(Collections.singletonList(feedItem(a, b, u)));
			}
			default:
		}
		if (u == null) return status("Not logged in");
		switch (action) {
			case "registerOrangePremium":
				if (!u.orange || !samePhone(u.phone, networkPhone)) return status("Not 4G");
				u.orangeSubscriber = true;
				return status("OK");
			case "updateUser":
				u.level = Math.max(u.level, 1);
				u.storageMb = PAID_STORAGE_MB;
				return status("OK");
			case "deleteUser": deleteUser(u); return status("OK");
			case "setAndrodToken": u.pushToken = q.get("token"); return status("OK");
			case "getTotalUsage": {
				int videos = 0, pictures = 0;
				for (Media m : media.values()) {
					if (m.creator != u.id) continue;
					if (m.picture) pictures++; else videos++;
				}
				return ok(obj("totalUsage", usageMb(u), "totalVideos", videos, "totalPictures", pictures));
			}
			case "createVideo": return createVideo(u, q);
			case "updateVideo": {
				Media m = media.get(num(q.get("videoID")));
				if (m == null || m.creator != u.id) return status("Media not found");
				if (q.containsKey("title")) m.title = q.get("title");
				if (q.containsKey("lat")) setLocation(m, q);
				return status("OK");
			}
			case "setVideoReady": {
				Media m = media.get(num(q.get("videoID")));
				if (m == null || m.creator != u.id) return status("Media not found");
				m.state = 1;
				return status("OK");
			}
			case "removeVideo": {
				Media m = media.get(num(q.get("videoID")));
				if (m == null || m.creator != u.id) return status("Media not found");
				deleteMedia(m);
				return status("OK");
			}
			case "getMyVideosById": {
				int after = num(q.containsKey("id") ? q.get("id") : q.get("offset"));
				List<Object> list = new ArrayList<>();
				for (Media m : reversed(media.values())) {
					if (m.creator == u.id && m.id > after && list.size() < amount(q, 100)) list.add(mediaJson(m, u));
				}
				return ok(list);
			}
			case "getMyGroups": case "getMyGroupsByActiveDate": {
				String since = q.get("lastActive");
				List<Group> mine = new ArrayList<>();
				for (Group g : groups.values()) {
					if (memberOf(g, u) != null && (isNull(since) || g.lastActive.compareTo(since) > 0)) mine.add(g);
				}
				mine.sort((a, b) -> b.lastActive.compareTo(a.lastActive));
				if (action.equals("getMyGroups")) mine = page(mine, q);
				int lastVideos = q.containsKey("lastVideos") ? num(q.get("lastVideos")) : 3;
				List<Object> list = new ArrayList<>();
				for (Group g : mine) list.add(groupJson(g, lastVideos));
				return ok(list);
			}
			case "createGroup": return createGroup(u, q);
			case "syncContacts": return syncContacts(u, new String(body, StandardCharsets.UTF_8));
			case "setVideosGroups": return sendToGroups(u, q);
			case "postCommentToBroadcast": {
				Broadcast b = broadcasts.get(num(q.get("bid")));
				if (b == null) return text("status=Broadcast not found");
				Comment c = new Comment();
				c.id = nextComment++;
				c.bid = b.id;
				c.poster = u.id;
				c.text = q.getOrDefault("commentText", "");
				c.time = System.currentTimeMillis();
				c.date = SECONDS.format(Instant.ofEpochMilli(c.time));
				comments.add(c);
				activity(3, u.id, b.id, 0);
				return text("status=OK");
			}
			case "deleteBroadcast": {
				Broadcast b = broadcasts.get(num(q.get("bid")));
				if (b == null || b.owner != u.id) return status("Broadcast not found");
				deleteBroadcast(b);
				return status("OK");
			}
			case "addFollowerNew": {
				User target = users.get(num(q.get("followingID")));
				for (User each : users.values()) {
					if (target == null && each.facebookId != null && each.facebookId.equals(q.get("followingFBID"))) target = each;
				}
				if (target == null) return status("User not found");
				if (target != u && u.follows.add(target.id)) activity(5, u.id, 0, target.id);
				return status("OK");
			}
			case "getUserBroadcasts": return ok(page(broadcastList(b -> b.owner == u.id, u), q));
			case "getAllBroadcasts2": {
				boolean following = "following".equals(q.get("filter"));
				return ok(page(broadcastList(b -> following ? u.follows.contains(b.owner) && visible(b, u) : visible(b, u), u), q));
			}
			default:
		}
		if (!isGroupAction(action)) {
			return new ReplacementServer.Reply(404, ReplacementServer.JSON, Json.write(obj("status", "Unknown action " + action)));
		}
		Group g = groups.get(num(q.get("groupID")));
		Member me = g == null ? null : memberOf(g, u);
		if (me == null) return status("not in group");
		switch (action) {
			case "getGroupMembers": {
				List<Object> list = new ArrayList<>();
				for (Member m : page(g.members, q)) list.add(memberJson(m));
				return ok(list);
			}
			case "getGroupVideosPlus": case "getGroupVideosBySentDate": {
				String since = q.get("sentDate");
				List<Item> items = new ArrayList<>();
				for (Item it : reversed(g.items)) {
					if (action.equals("getGroupVideosPlus") || isNull(since) || it.sent.compareTo(since) > 0) items.add(it);
				}
				if (action.equals("getGroupVideosPlus")) items = page(items, q);
				Map<String, Object> data = groupJson(g, 0);
				List<Object> list = new ArrayList<>();
				for (Item it : items) list.add(itemJson(it));
				return ok(obj("groupTitle", g.title, "numOfVideos", data.get("numOfVideos"),
						"numOfPictures", data.get("numOfPictures"), "groupVideos", list));
			}
			case "updateGroup":
				if (num(q.get("action")) == 1) {
					addMembers(g, q.get("phoneNumbers"), u);
				} else {
					String phone = q.get("phoneNumbers");
					if (!me.admin && !samePhone(phone, u.phone)) return status("Not admin");
					g.members.removeIf(m -> samePhone(m.phone, phone));
					if (g.members.isEmpty()) groups.remove(g.id);
				}
				g.lastActive = stamp();
				return status("OK");
			case "setGroupAdmin":
				if (!me.admin) return status("Not admin");
				for (Member m : g.members) {
					if (samePhone(m.phone, q.get("phoneNumber"))) m.admin = true;
				}
				return status("OK");
			case "setGroupTitle":
				if (!me.admin) return status("Not admin");
				g.title = q.getOrDefault("title", g.title);
				g.lastActive = stamp();
				return status("OK");
			case "deleteGroup":
				if (!me.admin) return status("Not admin");
				groups.remove(g.id);
				return status("OK");
			case "leaveGroup":
				leave(g, me);
				return status("OK");
			default: // removeVideoGroup
				g.items.removeIf(it -> it.mediaId == num(q.get("videoID")));
				return status("OK");
		}
	}

	private static boolean isGroupAction(String action) {
		return Set.of("getGroupMembers", "getGroupVideosPlus", "getGroupVideosBySentDate", "updateGroup", "setGroupAdmin",
				"setGroupTitle", "deleteGroup", "leaveGroup", "removeVideoGroup").contains(action);
	}

	// ---- users and sessions

	private User sessionUser(String cookies) {
		if (cookies == null) return null;
		for (String pair : cookies.split(";")) {
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2 && (kv[0].equals("videocloud_login") || kv[0].equals("BROADCASTER_INFO"))) {
				Integer id = sessions.get(kv[1]);
				if (id != null && users.containsKey(id)) return users.get(id);
			}
		}
		return null;
	}

	/** Opens a session; its cookie is the reply's only, so first, Set-Cookie. */
	private ReplacementServer.Reply login(User u, boolean broadcaster) {
		if (u == null) return status("User not found");
		if (u.blocked) return status("User Blocked");
		if (u.disabled) return status("300");
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(token, u.id);
		ReplacementServer.Reply reply = ok(userJson(u));
		reply.cookie = (broadcaster ? "BROADCASTER_INFO=" : "videocloud_login=") + token + "; path=/";
		return reply;
	}

	private ReplacementServer.Reply registerUser(Map<String, String> q, boolean broadcaster) {
		String phone = digits(q.get("phoneNumber"));
		if (phone.isEmpty()) return status("No phone number");
		String code = q.getOrDefault("verifyCode", "0");
		if (code.isEmpty() || code.equals("0")) {
			String sent = String.valueOf(1000 + random.nextInt(9000));
			verifyCodes.put(phone, sent);
			System.out.println("[server] SMS to " + phone + ": your code is " + sent);
			return status("VERIFY SENT");
		}
		if (!code.equals(verifyCodes.get(phone))) return status("Wrong code");
		verifyCodes.remove(phone);
		User u = findOrCreate(phone, q.get("country"));
		u.orange |= samePhone(phone, networkPhone);
		return login(u, broadcaster);
	}

	private ReplacementServer.Reply initUserWith(String facebookId, boolean broadcaster) {
		if (isNull(facebookId)) return status("No id");
		User u = null;
		for (User each : users.values()) {
			if (facebookId.equals(each.facebookId)) u = each;
		}
		if (u == null) {
			u = newUser();
			u.facebookId = facebookId;
		}
		return login(u, broadcaster);
	}

	private ReplacementServer.Reply getUser(String id) {
		User u = users.get(num(id));
		for (User each : users.values()) {
			if (u == null && id != null && id.equals(each.facebookId)) u = each;
		}
		if (u == null) return status("User not found");
		return ok(obj("userID", u.id, "facebookID", facebookId(u), "userName", display(u)));
	}

	User newUser() {
		User u = new User();
		u.id = nextUser++;
		u.pass = String.valueOf(100000 + random.nextInt(900000));
		u.regDate = SECONDS.format(Instant.now());
		users.put(u.id, u);
		return u;
	}

	private User findOrCreate(String phone, String country) {
		User u = byPhone(phone);
		if (u == null) {
			u = newUser();
			u.phone = digits(phone);
			u.country = country == null ? "" : country;
		}
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (samePhone(phone, u.phone)) return u;
		}
		return null;
	}

	private Map<String, Object> userJson(User u) {
		return obj("country", u.country, "userID", u.id, "phoneNumber", u.phone, "userPass", u.pass, "userName", u.name,
				"email", "", "verify", "1", "userLevel", u.level, "regDate", u.regDate, "iosBadge", 0,
				"totalUsage", String.valueOf(usageMb(u)), "totalVideos", count(u, false), "totalPictures", count(u, true),
				"isOrange", u.orange, "isOrangeSubscriber", u.orangeSubscriber, "isAdmin", false, "isChangedPassword", false);
	}

	private int count(User u, boolean pictures) {
		int n = 0;
		for (Media m : media.values()) {
			if (m.creator == u.id && m.picture == pictures) n++;
		}
		return n;
	}

	private void deleteUser(User u) {
		users.remove(u.id);
		sessions.values().removeIf(id -> id == u.id);
		for (Media m : new ArrayList<>(media.values())) {
			if (m.creator == u.id) deleteMedia(m);
		}
		for (Group g : new ArrayList<>(groups.values())) {
			Member me = memberOf(g, u);
			if (me != null) leave(g, me);
		}
		for (Broadcast b : new ArrayList<>(broadcasts.values())) {
			if (b.owner == u.id) deleteBroadcast(b);
		}
		for (User other : users.values()) {
			other.follows.remove(u.id);
			other.favorites.values().removeIf(id -> id == u.id);
		}
		comments.removeIf(c -> c.poster == u.id);
		activities.removeIf(a -> a.user == u.id || a.target == u.id);
	}

	/** The k=v&k=v text of getAppSettings and getAndroidAppSettings. */
	private String settings(User u) {
		return "functionsUrl=" + FUNCTIONS_URL + "&baseDomain=" + MEDIA_URL
				+ "&totalStorage=" + (u == null ? FREE_STORAGE_MB : u.storageMb) + "&maxVideoLength=300000"
				+ "&videoWidth=768&videoHeight=432&videoWidthHD=1280&videoHeightHD=720&pictureWidth=1080&pictureHeight=720"
				+ "&videoBitRate=1000&videoBitRate4g=2000&facebookBitRate=2000"
				+ "&ads=" + (u == null || u.level == 0 ? 1 : 0) + "&adsType=1&version=" + LATEST_VERSION
				+ "&serverAddress=127.0.0.1&liveServerAddress=127.0.0.1";
	}

	// ---- media

	private ReplacementServer.Reply createVideo(User u, Map<String, String> q) {
		if (usageMb(u) >= u.storageMb) return status("limit reached");
		Media m = new Media();
		m.id = nextMedia++;
		m.creator = u.id;
		m.picture = "true".equals(q.get("isPicture"));
		m.length = num(q.get("length"));
		m.landscape = "true".equals(q.get("orientation"));
		m.hd = "true".equals(q.get("isHD"));
		m.created = SECONDS.format(Instant.now());
		setLocation(m, q);
		media.put(m.id, m);
		return ok(obj("videoID", String.valueOf(m.id)));
	}

	private static void setLocation(Media m, Map<String, String> q) {
		m.lat = q.getOrDefault("lat", m.lat);
		m.lon = q.getOrDefault("lon", m.lon);
		m.address = q.getOrDefault("address", m.address);
		m.city = q.getOrDefault("city", m.city);
		m.country = q.getOrDefault("country", m.country);
	}

	private void deleteMedia(Media m) {
		media.remove(m.id);
		files.remove("pictures/" + m.id + ".jpg");
		files.remove("thumb/" + m.id + ".jpg");
		for (Group g : groups.values()) g.items.removeIf(it -> it.mediaId == m.id);
	}

	private int usageMb(User u) {
		long bytes = 0;
		for (Media m : media.values()) {
			if (m.creator != u.id) continue;
			bytes += size(files.get("pictures/" + m.id + ".jpg")) + size(files.get("thumb/" + m.id + ".jpg"));
			Path video = recording(String.valueOf(m.id));
			try {
				bytes += video == null ? 0 : Files.size(video);
			} catch (IOException e) {
				// a recording that vanished counts as nothing
			}
		}
		return (int) ((bytes + (1 << 20) - 1) >> 20);
	}

	private static long size(byte[] data) {
		return data == null ? 0 : data.length;
	}

	private Map<String, Object> mediaJson(Media m, User sender) {
		User creator = users.get(m.creator);
		if (sender == null) sender = creator;
		return obj("id", m.id, "videoID", String.valueOf(m.id), "creatorID", m.creator,
				"sender", obj("userName", display(sender), "phoneNumber", phone(sender)), "creatorPhone", phone(creator),
				"title", m.title, "description", "", "address", m.address, "city", m.city, "country", m.country,
				"lat", m.lat, "lon", m.lon, "dateCreated", m.created, "state", m.state, "transcode", m.state,
				"orientation", m.landscape, "isPicture", m.picture, "isHD", m.hd, "baseDomain", MEDIA_URL,
				"length", String.valueOf(m.length), "totalViews", m.views, "type", 0);
	}

	/** Stores an upload: kind "picture" (part picture), "thumb" (part thumb) or "capture" (live thumb of a broadcast). */
	synchronized ReplacementServer.Reply upload(String kind, Map<String, String> q, Map<String, byte[]> parts) {
		int id = num(q.get("imgid"));
		byte[] data = parts.get(kind.equals("picture") ? "picture" : "thumb");
		if (data == null || data.length == 0) {
			return new ReplacementServer.Reply(400, ReplacementServer.TEXT, kind.equals("picture") ? "No Picture" : "No Thumb");
		}
		if (kind.equals("capture")) {
			if (!broadcasts.containsKey(id)) return new ReplacementServer.Reply(404, ReplacementServer.TEXT, "No Broadcast");
			files.put("capture/" + id + ".jpg", data);
		} else {
			Media m = media.get(id);
			if (m == null) return new ReplacementServer.Reply(404, ReplacementServer.TEXT, "No Media");
			files.put((kind.equals("picture") ? "pictures/" : "thumb/") + id + ".jpg", data);
			if (kind.equals("picture")) m.state = 1;
		}
		return text("UPLOAD OK");
	}

	/**
	 * A stored or recorded file by its path without the leading "/": pictures/, thumb/, capture/
	 * from uploads; videos/ID.mp4 and streams/BID.mp4 from the ingest's recordings; the live HLS
	 * files. "-low" names give the same file.
	 */
	synchronized byte[] file(String path) throws IOException {
		String p = path.replace("-low.", ".");
		if (p.matches("(pictures|thumb|capture)/\\d+\\.jpg")) return files.get(p);
		if (p.matches("(videos|streams)/\\d+\\.mp4")) {
			Path f = recording(p.substring(p.indexOf('/') + 1, p.length() - 4));
			return f == null ? null : Files.readAllBytes(f);
		}
		if (p.startsWith("hls-live/appHTTP/_definst_/fcevent/")) {
			String name = p.substring(p.lastIndexOf('/') + 1).replaceFirst("^(\\d+)_live\\.m3u8$", "mp4:$1.m3u8");
			Path f = hlsDir.resolve(name);
			return name.contains("..") || !Files.isRegularFile(f) ? null : Files.readAllBytes(f);
		}
		return null;
	}

	/** What the RTMP ingest recorded for stream mp4:ID (nginx-rtmp writes the escaped NAME.flv into the record dir). */
	private Path recording(String id) {
		Path f = recordDir.resolve("mp4%3A" + id + ".flv");
		return Files.isRegularFile(f) ? f : null;
	}

	/** The ingest's notices (nginx-rtmp on_publish / on_publish_done) for stream "mp4:ID". */
	synchronized void published(String name, boolean done) {
		int id = num(name == null ? null : name.replace("mp4:", ""));
		Broadcast b = broadcasts.get(id);
		if (b != null && !done) {
			b.started = System.currentTimeMillis();
			b.live = true;
		} else if (b != null) {
			b.ended = System.currentTimeMillis();
			b.live = false;
		} else if (media.containsKey(id) && done) {
			media.get(id).state = 1;
		}
	}

	synchronized String sessionUserId(String cookies) {
		User u = sessionUser(cookies);
		return u == null ? "" : String.valueOf(u.id);
	}

	// ---- groups

	private Member memberOf(Group g, User u) {
		for (Member m : g.members) {
			if (m.userId == u.id) return m;
			if (m.userId == 0 && samePhone(m.phone, u.phone)) {
				m.userId = u.id;
				return m;
			}
		}
		return null;
	}

	private ReplacementServer.Reply createGroup(User u, Map<String, String> q) {
		Group g = new Group();
		g.id = nextGroup++;
		g.title = q.getOrDefault("groupTitle", "");
		Member me = new Member();
		me.phone = phone(u);
		me.userId = u.id;
		me.admin = true;
		g.members.add(me);
		addMembers(g, q.get("phoneNumbers"), u);
		g.lastActive = stamp();
		groups.put(g.id, g);
		return ok(groupJson(g, 0));
	}

	private void addMembers(Group g, String phones, User adder) {
		for (String phone : phones == null ? new String[0] : phones.split(",")) {
			boolean known = digits(phone).isEmpty() || samePhone(phone, adder.phone);
			for (Member m : g.members) known |= samePhone(m.phone, phone);
			if (known) continue;
			Member m = new Member();
			m.phone = phone.trim();
			g.members.add(m);
		}
	}

	private void leave(Group g, Member me) {
		g.members.remove(me);
		if (g.members.isEmpty()) {
			groups.remove(g.id);
		} else if (g.members.stream().noneMatch(m -> m.admin)) {
			g.members.get(0).admin = true;
		}
	}

	private ReplacementServer.Reply sendToGroups(User u, Map<String, String> q) {
		List<Group> targets = new ArrayList<>();
		for (String id : q.getOrDefault("groupIDs", "").split(",")) {
			Group g = groups.get(num(id));
			if (g == null || memberOf(g, u) == null) return status("not in group");
			targets.add(g);
		}
		for (Group g : targets) {
			for (String id : q.getOrDefault("videoIDs", "").split(",")) {
				int mediaId = num(id);
				if (!media.containsKey(mediaId) || g.items.stream().anyMatch(it -> it.mediaId == mediaId)) continue;
				Item it = new Item();
				it.mediaId = mediaId;
				it.sender = u.id;
				it.sent = stamp();
				g.items.add(it);
				g.lastActive = it.sent;
			}
		}
		return status("OK");
	}

	private Map<String, Object> groupJson(Group g, int lastVideos) {
		List<Object> admins = new ArrayList<>();
		for (Member m : g.members) {
			if (m.admin) admins.add(memberJson(m));
		}
		int videos = 0, pictures = 0;
		List<Object> newest = new ArrayList<>();
		for (Item it : reversed(g.items)) {
			if (media.get(it.mediaId).picture) pictures++; else videos++;
			if (newest.size() < lastVideos) newest.add(itemJson(it));
		}
		return obj("groupID", g.id, "groupTitle", g.title, "numOfVideos", videos, "numOfPictures", pictures,
				"glastActive", g.lastActive, "groupAdmins", admins, "groupVideos", newest);
	}

	private Map<String, Object> memberJson(Member m) {
		User u = m.userId > 0 ? users.get(m.userId) : byPhone(m.phone);
		return obj("phoneNumber", m.phone, "phoneNumberInt", digits(m.phone), "userName", u == null ? "" : u.name,
				"isAdmin", m.admin, "userID", u == null ? null : u.id, "country", u == null ? null : u.country);
	}

	private Map<String, Object> itemJson(Item it) {
		Map<String, Object> json = mediaJson(media.get(it.mediaId), users.get(it.sender));
		json.put("sentDate", it.sent);
		return json;
	}

	// ---- contacts

	/**
	 * Body {"contacts":"<URL-encoded JSON array of {phoneNumber, firstName, ...}>"}; ApiConnect.postContacts URL-encodes the whole body.
	 * userName is the user's own name, empty when none, so that the app shows the phone book's name instead.
	 */
	private ReplacementServer.Reply syncContacts(User u, String body) {
		List<Object> posted = new ArrayList<>();
		try {
			Object root = Json.parse(body.trim().startsWith("{") ? body : URLDecoder.decode(body, StandardCharsets.UTF_8));
			Object contacts = root instanceof Map ? ((Map<?, ?>) root).get("contacts") : root;
			if (contacts instanceof String) contacts = Json.parse(URLDecoder.decode((String) contacts, StandardCharsets.UTF_8));
			if (contacts instanceof List) posted.addAll((List<?>) contacts);
		} catch (RuntimeException e) {
			return status("Bad contacts");
		}
		List<Object> found = new ArrayList<>();
		for (Object c : posted) {
			Object phone = c instanceof Map ? ((Map<?, ?>) c).get("phoneNumber") : null;
			User other = phone == null ? null : byPhone(phone.toString());
			if (other != null && other != u) {
				u.favorites.put(phone.toString(), other.id);
				found.add(obj("phoneNumber", phone.toString(), "userName", other.name));
			}
		}
		if (posted.isEmpty()) {
			for (Map.Entry<String, Integer> f : u.favorites.entrySet()) {
				found.add(obj("phoneNumber", f.getKey(), "userName", users.get(f.getValue()).name));
			}
		}
		return ok(found);
	}

	// ---- broadcasts, comments, views, follows, feed

	private ReplacementServer.Reply createBroadcast(User u, Map<String, String> q) {
		User owner = u != null ? u : users.get(num(q.get("broadcasterID")));
		if (owner == null) return status("Not logged in");
		Broadcast b = new Broadcast();
		b.id = nextMedia++;
		b.owner = owner.id;
		b.privacy = num(q.getOrDefault("privacy", q.getOrDefault("bPrivacy", "1")));
		b.description = q.getOrDefault("bDescription", "");
		b.created = System.currentTimeMillis();
		broadcasts.put(b.id, b);
		activity(1, owner.id, b.id, 0);
		return ok(obj("bid", b.id));
	}

	private ReplacementServer.Reply addView(User u, int bid) {
		Broadcast b = broadcasts.get(bid);
		if (b == null) return text("status=Broadcast not found");
		b.views++;
		if (b.live) b.liveViews++;
		boolean seen = activities.stream().anyMatch(a -> a.type == 4 && a.bid == bid && u != null && a.user == u.id);
		if (u != null && u.id != b.owner && !seen) activity(4, u.id, bid, 0);
		return text("status=OK");
	}

	private void activity(int type, int user, int bid, int target) {
		Activity a = new Activity();
		a.type = type;
		a.user = user;
		a.bid = bid;
		a.target = target;
		a.time = System.currentTimeMillis();
		activities.add(a);
	}

	private void deleteBroadcast(Broadcast b) {
		broadcasts.remove(b.id);
		files.remove("capture/" + b.id + ".jpg");
		comments.removeIf(c -> c.bid == b.id);
		activities.removeIf(a -> a.bid == b.id && a.type != 5);
	}

	private static boolean visible(Broadcast b, User viewer) {
		return b.privacy == 1 || viewer != null && (viewer.id == b.owner || viewer.follows.contains(b.owner));
	}

	private List<Object> broadcastList(Predicate<Broadcast> which, User viewer) {
		List<Object> list = new ArrayList<>();
		for (Broadcast b : reversed(broadcasts.values())) {
			if (which.test(b)) list.add(broadcastJson(b, viewer));
		}
		return list;
	}

	private Map<String, Object> broadcastJson(Broadcast b, User viewer) {
		User owner = users.get(b.owner);
		long end = b.ended > 0 ? b.ended : System.currentTimeMillis();
		long start = b.started > 0 ? b.started : b.created;
		return obj("bid", b.id, "description", b.description, "totalViews", b.views, "isLive", b.live,
				"city", "", "country", "", "length", String.valueOf(Math.max(0, (end - start) / 1000)), "timeAgo", ago(b.created),
				"broadcasterFBID", facebookId(owner), "broadcasterID", b.owner, "broadcasterName", display(owner),
				"likeCount", 0, "guestLiveViews", b.liveViews, "locationStr", "", "locationFBID", "", "featured", false,
				"taggedFriends", "", "isFollowing", viewer != null && viewer.follows.contains(b.owner));
	}

	private Map<String, Object> commentJson(Comment c) {
		User poster = users.get(c.poster);
		return obj("id", c.id, "broadcastID", c.bid, "posterID", c.poster, "posterFBID", facebookId(poster),
				"posterName", display(poster), "commentText", c.text, "postDate", c.date, "timeAgo", ago(c.time));
	}

	private ReplacementServer.Reply feed(User viewer, Map<String, String> q) {
		List<Object> list = new ArrayList<>();
		for (Activity a : reversed(activities)) {
			Broadcast b = broadcasts.get(a.bid);
			if (a.type == 5 || b != null && visible(b, viewer)) list.add(feedItem(a, b, viewer));
		}
		return ok(page(list, q));
	}

	private Map<String, Object> feedItem(Activity a, Broadcast b, User viewer) {
		User actor = users.get(a.user);
		int type = a.type == 1 && b.live ? 6 : a.type;
		Map<String, Object> object;
		if (type == 5) {
			User target = users.get(a.target);
			object = obj("bid", 0, "userName", display(target), "broadcasterID", a.target, "broadcasterFBID", facebookId(target),
					"isFollowing", viewer != null && viewer.follows.contains(a.target), "city", "", "country", "", "length", "0");
		} else {
			object = broadcastJson(b, viewer);
		}
		return obj("activity", obj("activityType", type, "timeAgo", ago(a.time), "userID", a.user, "userFBID", facebookId(actor),
				"userName", display(actor), "broadcasterID", type == 5 ? a.target : b.owner), "actObject", object);
	}

	// ---- small helpers

	private String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return MILLIS.format(Instant.ofEpochMilli(lastStamp));
	}

	private static String ago(long time) {
		long s = Math.max(0, (System.currentTimeMillis() - time) / 1000);
		if (s < 60) return "just now";
		if (s < 3600) return s / 60 + " minutes ago";
		if (s < 86400) return s / 3600 + " hours ago";
		return s / 86400 + " days ago";
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	/** Same number when the digits match, or one ends with the other (local vs. international form, 8+ digits). */
	static boolean samePhone(String a, String b) {
		String x = digits(a).replaceFirst("^0+", ""), y = digits(b).replaceFirst("^0+", "");
		if (x.isEmpty() || y.isEmpty()) return false;
		if (x.length() < y.length()) {
			String t = x;
			x = y;
			y = t;
		}
		return x.equals(y) || y.length() >= 8 && x.endsWith(y);
	}

	private static String display(User u) {
		if (u == null) return "";
		if (!u.name.isEmpty()) return u.name;
		return u.phone != null ? u.phone : "User " + u.id;
	}

	private static String phone(User u) {
		return u == null || u.phone == null ? "" : u.phone;
	}

	private static long facebookId(User u) {
		try {
			return u == null || u.facebookId == null ? 0 : Long.parseLong(u.facebookId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int num(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isNull(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	private static int amount(Map<String, String> q, int otherwise) {
		return q.containsKey("amount") ? num(q.get("amount")) : otherwise;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> q) {
		int from = Math.min(list.size(), Math.max(0, num(q.get("offset"))));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, amount(q, 20)))));
	}

	private static <T> List<T> reversed(Iterable<T> items) {
		List<T> list = new ArrayList<>();
		for (Iterator<T> i = items.iterator(); i.hasNext();) list.add(0, i.next());
		return list;
	}

	private static ReplacementServer.Reply text(String s) {
		return new ReplacementServer.Reply(200, ReplacementServer.TEXT, s);
	}

	private static ReplacementServer.Reply status(String status) {
		return new ReplacementServer.Reply(200, ReplacementServer.JSON, Json.write(obj("status", status)));
	}

	private static ReplacementServer.Reply ok(Object data) {
		return new ReplacementServer.Reply(200, ReplacementServer.JSON, Json.write(obj("status", "OK", "data", data)));
	}
}
