// The project's replacement server for the app's servers: start/stop, TLS made at start with keytool, HTTP routing, uploads, files and the test hooks.
package com.pelsavia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves, on 127.0.0.1, everything the app reaches: port 80 (HTTP), 443 (HTTPS) and 8134 (the
 * live HLS port) all answer every path, since the app's paths do not overlap between its hosts.
 * The host names point here through stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 *
 * Start in a test: {@code ReplacementServer server = ReplacementServer.start();} before the app's
 * first HTTPS request (start sets javax.net.ssl.trustStore*), {@code server.stop()} at the end.
 * Standalone: {@code java -cp CLASSES com.pelsavia.server.ReplacementServer} (runs until killed;
 * give the app's JVM -Djavax.net.ssl.trustStore=trustStorePath(), password TRUST_STORE_PASSWORD).
 */
public final class ReplacementServer {

	/** Working folder: key and trust stores, and hls/ for the live HLS files (mp4:BID.m3u8 and its segments). */
	public static final Path DIR = Paths.get(System.getProperty("pelsavia.server.dir", "/tmp/pelsavia-server"));
	/** Where the RTMP ingest (stubs/rtmp/nginx.conf, application pelsaviaIOS) records each stream mp4:ID as mp4%3AID.flv. */
	public static final Path RECORD_DIR = Paths.get(System.getProperty("pelsavia.rtmp.dir", "/tmp/pelsavia-rtmp/pelsaviaIOS"));
	public static final String TRUST_STORE_PASSWORD = "changeit";
	public static final String START_URL = Actions.FUNCTIONS_URL;
	/** Every name the certificate is valid for: the app's host names. */
	static final List<String> HOSTS = Arrays.asList("videoapp.example", "www.videoapp.example", "mediahost.example",
			"media.example", "www.media-host.example", "www.video-app.example", "app-legal.example", "storage.example",
			"www.app.example", "click.definitimedia.com");
	static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";

	private static SSLContext sTls;
	private static byte[] sPlaceholder;

	private final Actions mActions;
	private volatile boolean mDown;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final HttpServer mHttp, mHttps, mLive;

	/** One reply: status code, content type, body and an optional Set-Cookie (the only one sent, so the first). */
	static final class Reply {
		final int code;
		final String type;
		final byte[] body;
		String cookie;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Reply(int code, String type, String body) {
			this(code, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private ReplacementServer() throws IOException {
		Files.createDirectories(DIR.resolve("hls"));
		mActions = new Actions(RECORD_DIR, DIR.resolve("hls"));
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		((HttpsServer) mHttps).setHttpsConfigurator(new HttpsConfigurator(tls()));
		mLive = HttpServer.create(new InetSocketAddress("127.0.0.1", 8134), 50);
		for (HttpServer server : new HttpServer[] {mHttp, mHttps, mLive}) {
			server.createContext("/", this::handle);
			server.setExecutor(mExecutor);
			server.start();
		}
	}

	/** Binds 127.0.0.1 ports 80, 443 and 8134 (needs root) and points this JVM's trust store at the server's certificate. */
	public static ReplacementServer start() throws IOException {
		return new ReplacementServer();
	}

	public void stop() {
		mHttp.stop(0);
		mHttps.stop(0);
		mLive.stop(0);
		mExecutor.shutdownNow();
	}

	public static String trustStorePath() {
		return DIR.resolve("truststore.p12").toString();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[server] listening on 127.0.0.1:80, :443, :8134; trust store " + trustStorePath()
				+ " (password " + TRUST_STORE_PASSWORD + ")");
		Thread.currentThread().join();
	}

	// ---- test hooks (used by tests only)

	/** Next loginUser / initUserWith of this user answers "User Blocked". */
	public void setUserBlocked(int userId, boolean blocked) {
		synchronized (mActions) {
			mActions.users.get(userId).blocked = blocked;
		}
	}

	/** Next loginUser / initUserWith of this user answers "300" (service disabled). */
	public void setUserDisabled(int userId, boolean disabled) {
		synchronized (mActions) {
			mActions.users.get(userId).disabled = disabled;
		}
	}

	/** The user's storage in MB; once the usage reaches it, createVideo answers "limit reached". */
	public void setUserStorage(int userId, int storageMb) {
		synchronized (mActions) {
			mActions.users.get(userId).storageMb = storageMb;
		}
	}

	/** The number the mobile network puts in the headers (getPhoneNumberFromHeader, getorangenumber.php); null for none. */
	public void setNetworkPhoneNumber(String phoneNumber) {
		synchronized (mActions) {
			mActions.networkPhone = phoneNumber;
		}
	}

	/** The country name ip2location/example2.php answers. */
	public void setIpCountry(String country) {
		synchronized (mActions) {
			mActions.ipCountry = country;
		}
	}

	/** The code "sent by SMS" by registerUser with verifyCode=0, or null. */
	public String getVerifyCode(String phoneNumber) {
		synchronized (mActions) {
			return mActions.verifyCodes.get(Actions.digits(phoneNumber));
		}
	}

	/** While down, every request answers 503. */
	public void setDown(boolean down) {
		mDown = down;
	}

	/** A registered user with this phone number, on Orange or not; returns the new id. */
	public int addUser(String phoneNumber, boolean orange) {
		synchronized (mActions) {
			Actions.User u = mActions.newUser();
			u.phone = Actions.digits(phoneNumber);
			u.orange = orange;
			return u.id;
		}
	}

	/** The user's level: 0 until updateUser (a purchase) raises it. */
	public int getUserLevel(int userId) {
		synchronized (mActions) {
			return mActions.users.get(userId).level;
		}
	}

	/** The push token the user's app last sent (setAndrodToken), or null. */
	public String getPushToken(int userId) {
		synchronized (mActions) {
			return mActions.users.get(userId).pushToken;
		}
	}

	/** The id of the user with this phone number, or 0. */
	public int getUserId(String phoneNumber) {
		synchronized (mActions) {
			Actions.User u = mActions.byPhone(phoneNumber);
			return u == null ? 0 : u.id;
		}
	}

	// ---- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = mDown ? new Reply(503, TEXT, "down") : route(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, TEXT, String.valueOf(e));
		}
		System.out.println("[server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.code);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
		}
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			body = in.readAllBytes();
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		List<String> cookieHeaders = exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList());
		String cookies = String.join("; ", cookieHeaders);
		boolean functions = path.startsWith("/videocloudsecure/videocloud.svc/");
		if (functions || path.startsWith("/friendseeservice/broadcaster.svc/")) {
			return mActions.call(!functions, path.substring(path.indexOf(".svc/") + 5), q, body, cookies);
		}
		switch (path) {
			case "/startxml.xml":
				return new Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Root><startURL>"
						+ START_URL + "</startURL></Root>");
			case "/upload/uploadthumb.php":
				return mActions.upload("thumb", q, multipart(contentType, body));
			case "/upload/uploadpicture.php":
				return mActions.upload("picture", q, multipart(contentType, body));
			case "/uploadPelsaviaAndroid/uploadThumb.php":
				return mActions.upload("capture", q, multipart(contentType, body));
			case "/getorangenumber.php":
				synchronized (mActions) {
					return new Reply(200, TEXT, mActions.networkPhone == null ? "" : mActions.networkPhone);
				}
			case "/ip2location/example2.php":
				synchronized (mActions) {
					return new Reply(200, TEXT, mActions.ipCountry);
				}
			case "/":
				return new Reply(200, TEXT, mActions.sessionUserId(cookies));
			case "/rtmp/publish":
			case "/rtmp/done":
				q.putAll(query(new String(body, StandardCharsets.ISO_8859_1)));
				mActions.published(q.get("name"), path.endsWith("done"));
				return new Reply(200, TEXT, "");
			case "/style/img/nothumb.jpg":
				return new Reply(200, "image/jpeg", placeholder());
			case "/legal.php":
			case "/legal.html":
			case "/tos.html":
				return new Reply(200, HTML, "<html><body><h1>Terms of use</h1><p>The terms of the service.</p></body></html>");
			case "/onebip/pay.php":
				return new Reply(200, HTML, "<html><body><h1>Payment</h1><p>Payments cannot be made here; nothing was charged"
						+ " for " + Actions.digits(q.get("phoneNumber")) + ".</p></body></html>");
			default:
		}
		if (path.startsWith("/traffic/pixel/")) {
			return new Reply(200, "image/gif", new byte[0]);
		}
		byte[] data = mActions.file(path.substring(1));
		return data == null ? new Reply(404, TEXT, "Not Found") : new Reply(200, contentType(path), data);
	}

	/** Query pairs; %XX is decoded but '+' stays '+', as the app sends values unencoded except spaces. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null || raw.isEmpty()) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// a stray '%' is kept as sent
			}
			q.put(key, value);
		}
		return q;
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			int headStop = indexOf(body, headEnd, start);
			int next = headStop < 0 ? -1 : indexOf(body, delimiter, headStop + 4);
			if (next < 0) {
				break;
			}
			Matcher m = name.matcher(new String(body, start, headStop - start, StandardCharsets.ISO_8859_1));
			if (m.find()) {
				parts.put(m.group(1), Arrays.copyOfRange(body, headStop + 4, Math.max(headStop + 4, next - 2)));
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String contentType(String path) {
		if (path.endsWith(".jpg")) return "image/jpeg";
		if (path.endsWith(".mp4")) return "video/mp4";
		if (path.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
		if (path.endsWith(".ts")) return "video/mp2t";
		return "application/octet-stream";
	}

	/** The grey "no thumbnail" picture the app shows for media without one. */
	private static synchronized byte[] placeholder() throws IOException {
		if (sPlaceholder == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					image.setRGB(x, y, 0x808080);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			sPlaceholder = out.toByteArray();
		}
		return sPlaceholder;
	}

	// ---- TLS

	/**
	 * Made once per JVM: keytool makes a key pair and certificate for the app's host names; the
	 * trust store written next to it holds the JDK's own roots plus that certificate, and this
	 * JVM's javax.net.ssl.trustStore* properties point at it.
	 */
	private static synchronized SSLContext tls() throws IOException {
		if (sTls != null) {
			return sTls;
		}
		char[] password = TRUST_STORE_PASSWORD.toCharArray();
		Path keyStore = DIR.resolve("server.p12");
		try {
			// A JVM already pointed at our trust store (an earlier start, maybe from another class
			// loader) keeps that certificate, which its TLS code may have loaded already.
			if (!trustStorePath().equals(System.getProperty("javax.net.ssl.trustStore"))
					|| !Files.exists(keyStore) || !Files.exists(Paths.get(trustStorePath()))) {
				makeStores(keyStore, password);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(keyStore)) {
				keys.load(in, password);
			}
			System.setProperty("javax.net.ssl.trustStore", trustStorePath());
			System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			// The JVM's default TLS provider: under Robolectric that is Conscrypt, which also breaks
			// the JDK's own TLS engine once it is the first provider.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			sTls = context;
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("TLS set-up failed", e);
		}
	}

	/** keytool makes the key pair; the trust store gets the JDK's roots plus the new certificate. */
	private static void makeStores(Path keyStore, char[] password) throws Exception {
		Files.deleteIfExists(keyStore);
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String host : HOSTS) {
			san.append(",dns:").append(host);
		}
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=videoapp.example", "-ext", san.toString(), "-storetype", "PKCS12",
				"-keystore", keyStore.toString(), "-storepass", TRUST_STORE_PASSWORD, "-keypass", TRUST_STORE_PASSWORD)
				.redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
		if (Files.isReadable(cacerts)) {
			KeyStore roots = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = Files.newInputStream(cacerts)) {
				roots.load(in, "changeit".toCharArray());
			}
			for (String alias : Collections.list(roots.aliases())) {
				if (roots.isCertificateEntry(alias)) {
					trust.setCertificateEntry("jdk-" + alias, roots.getCertificate(alias));
				}
			}
		}
		trust.setCertificateEntry("pelsavia-server", keys.getCertificate("server"));
		try (OutputStream out = Files.newOutputStream(Paths.get(trustStorePath()))) {
			trust.store(out, password);
		}
	}
}
