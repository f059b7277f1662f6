// Part of the stand-in server (stubs/server): starts it, routes requests to the areas, and holds the JSON helpers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in for the shop's server and the push ("Planet") service: one JDK HttpServer on 127.0.0.1.
 * Shop paths are served under /ShopWS/ and at the root, push paths under /Planet/ (and at the root), the
 * admin paths for runs and tests under /Admin/. State lives in memory; "sent" mails go to {@link #outbox()}.
 */
public class StubServer {

	/** One request as a handler sees it: its route's wildcard segments and its body (a Token header is accepted, not needed). */
	static final class Req {
		final List<String> args;
		final String body;

		Req(List<String> args, String body) {
			this.args = args;
			this.body = body;
		}

		String arg(int i) {
			return args.get(i);
		}

		/** The body as an object; an empty or unreadable body reads as {}. */
		JSONObject json() {
			try {
				return body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
			} catch (JSONException e) {
				return new JSONObject();
			}
		}

		JSONArray array() {
			try {
				return body.trim().startsWith("[") ? new JSONArray(body) : new JSONArray();
			} catch (JSONException e) {
				return new JSONArray();
			}
		}

		/** The body as form fields (a=1&b=2), or the top-level strings of a JSON body. */
		Map<String, String> form() {
			Map<String, String> form = new HashMap<>();
			JSONObject json = json();
			for (String key : json.keySet()) {
				form.put(key, json.optString(key));
			}
			if (json.length() == 0) {
				for (String pair : body.trim().split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
					}
				}
			}
			return form;
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A non-JSON answer: an image or plain text. */
	static final class Raw {
		final String type;
		final byte[] bytes;

		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	private static final class Route {
		final String method;
		final String[] segs;
		final Handler handler;

		Route(String method, String[] segs, Handler handler) {
			this.method = method;
			this.segs = segs;
			this.handler = handler;
		}
	}

	private final HttpServer http;
	private final File workDir;
	private final List<Route> shopRoutes = new ArrayList<>();
	private final List<Route> planetRoutes = new ArrayList<>();
	private final List<Route> adminRoutes = new ArrayList<>();
	private final Shop shop;
	private final Orders orders;

	private StubServer(HttpServer http, File workDir) throws IOException {
		this.http = http;
		this.workDir = workDir;
		this.shop = new Shop(Shop.findData(), "http://127.0.0.1:" + http.getAddress().getPort() + "/ShopWS");
		Accounts accounts = new Accounts(shop, outbox());
		Menu menu = new Menu(shop);
		Stores stores = new Stores(shop);
		Cart cart = new Cart(shop, menu);
		Planet planet = new Planet(shop);
		menu.routes(this);
		stores.routes(this);
		new Addresses(shop, accounts).routes(this);
		accounts.routes(this);
		cart.routes(this);
		orders = new Orders(shop, accounts, stores, cart, planet);
		orders.routes(this);
		planet.routes(this);
		shop("GET Images/{}", r -> new Raw("image/png", png(r.arg(0))));
		admin("GET Settings", r -> shop.settings);
		admin("POST Settings", r -> shop.changeSettings(r.json()));
		admin("POST Clock", r -> shop.setClock(r.json()));
	}

	/**
	 * Starts the server on 127.0.0.1.
	 *
	 * @param port 0 picks a free port
	 * @param workDir where the outbox file is written
	 */
	public static StubServer start(int port, File workDir) throws IOException {
		workDir.mkdirs();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		StubServer server = new StubServer(http, workDir);
		// The default executor handles one exchange at a time, so the state needs no locks.
		http.createContext("/", server::serve);
		http.start();
		return server;
	}

	public String shopUrl() {
		return shop.base;
	}

	public String planetUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/Planet";
	}

	/** Where the payment service reports a payment (form fields out_trade_no, trade_status, total_fee). */
	public String alipayNotifyUrl() {
		return shopUrl() + "/payment/alipaynotify";
	}

	/** The file to which each "sent" mail is appended as one line: time, To: address, subject, Code: digits. */
	public File outbox() {
		return new File(workDir, "outbox.txt");
	}

	/** The id of the order made last ("" when none is), for the start's admin steps. */
	public String newestOrderId() {
		return orders.newestId();
	}

	public void stop() {
		http.stop(0);
	}

	/** {@code [port] [workDir]}: starts the server, prints its URLs and runs until killed. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir") + "/stubserver");
		StubServer server = start(port, dir);
		System.out.println("shop:   " + server.shopUrl());
		System.out.println("planet: " + server.planetUrl());
		System.out.println("alipay: " + server.alipayNotifyUrl());
		System.out.println("outbox: " + server.outbox().getAbsolutePath());
	}

	void shop(String spec, Handler handler) {
		add(shopRoutes, spec, handler);
	}

	void planet(String spec, Handler handler) {
		add(planetRoutes, spec, handler);
	}

	void admin(String spec, Handler handler) {
		add(adminRoutes, spec, handler);
	}

	/** spec = "METHOD seg/seg/{}" where {} matches any one segment, empty ones included. */
	private static void add(List<Route> routes, String spec, Handler handler) {
		String[] parts = spec.split(" ", 2);
		routes.add(new Route(parts[0], parts[1].split("/", -1), handler));
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		Object answer;
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			List<String> segs = new ArrayList<>();
			String path = ex.getRequestURI().getRawPath();
			for (String seg : path.substring(1).split("/", -1)) {
				segs.add(decode(seg));
			}
			if (path.length() > 1 && path.endsWith("/")) {
				segs.remove(segs.size() - 1);
			}
			String first = segs.get(0);
			List<List<Route>> tables = new ArrayList<>();
			if (first.equalsIgnoreCase("ShopWS")) {
				tables.add(shopRoutes);
			} else if (first.equalsIgnoreCase("Planet")) {
				tables.add(planetRoutes);
			} else if (first.equalsIgnoreCase("Admin")) {
				tables.add(adminRoutes);
			}
			if (tables.isEmpty()) {
				tables.add(shopRoutes);
				tables.add(planetRoutes);
			} else {
				segs.remove(0);
			}
			answer = null;
			boolean pathKnown = false;
			for (List<Route> table : tables) {
				for (Route route : table) {
					List<String> args = match(route, segs);
					if (args == null) {
						continue;
					}
					pathKnown = true;
					if (route.method.equalsIgnoreCase(ex.getRequestMethod())) {
						answer = route.handler.handle(new Req(args, body));
						break;
					}
				}
				if (answer != null) {
					break;
				}
			}
			if (answer == null) {
				status = pathKnown ? 405 : 404;
				answer = o("Code", status, "Message", pathKnown ? "Method not allowed" : "No such path: " + path);
			}
		} catch (java.util.NoSuchElementException e) {
			status = 404;
			answer = o("Code", 404, "Message", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = o("Code", 500, "Message", String.valueOf(e));
		}
		byte[] bytes;
		String type;
		if (answer instanceof Raw) {
			bytes = ((Raw) answer).bytes;
			type = ((Raw) answer).type;
		} else {
			bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static List<String> match(Route route, List<String> segs) {
		if (route.segs.length != segs.size()) {
			return null;
		}
		List<String> args = new ArrayList<>();
		for (int i = 0; i < segs.size(); i++) {
			if (route.segs[i].equals("{}")) {
				args.add(segs.get(i));
			} else if (!route.segs[i].equalsIgnoreCase(segs.get(i))) {
				return null;
			}
		}
		return args;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** A solid square PNG whose colour comes from the name, so different images look different. */
	static byte[] png(String name) throws IOException {
		name = name.replaceFirst("(?i)\\.png$", "");
		int hash = name.hashCode() * 0x9E3779B1;
		int r = 48 + (hash & 0xFF) * 3 / 4, g = 48 + ((hash >> 8) & 0xFF) * 3 / 4, b = 48 + ((hash >> 16) & 0xFF) * 3 / 4;
		int size = 96;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					z.write(r);
					z.write(g);
					z.write(b);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(size);
		h.writeInt(size);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** Thrown by a handler for an id it does not know: answered 404. */
	static java.util.NoSuchElementException notFound(String what) {
		return new java.util.NoSuchElementException("No such " + what);
	}

	// ---- JSON helpers shared by the areas ----

	/** An object from key/value pairs; null values are left out. */
	static JSONObject o(Object... kv) {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(obj, (String) kv[i], kv[i + 1]);
		}
		return obj;
	}

	static JSONObject put(JSONObject obj, String key, Object value) {
		try {
			return obj.putOpt(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	/** The text of a key: "" for a missing key, a JSON null or the text "null". */
	static String str(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return "";
		}
		String s = obj.optString(key);
		return s.equals("null") ? "" : s;
	}

	/** A GUID in the form the server compares and emits: lower case, "" for none or the empty GUID. */
	static String id(String s) {
		s = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
		return s.equals("null") || s.equals("00000000-0000-0000-0000-000000000000") ? "" : s;
	}

	static String id(JSONObject obj, String key) {
		return id(str(obj, key));
	}

	static String newId() {
		return UUID.randomUUID().toString();
	}

	static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

	static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				list.add(array.optJSONObject(i));
			}
		}
		return list;
	}

	static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/** Money rounded to cents. */
	static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
