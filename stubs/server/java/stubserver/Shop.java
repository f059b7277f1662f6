// Part of the stand-in server (stubs/server): the shop's data file, settings, clock and language.
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.o;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.put;
import static stubserver.StubServer.str;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The data file (menu, stores, coupons, settings) with lookups by id, the server clock and language. */
final class Shop {

	static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final JSONObject data;
	final JSONObject settings;
	final String base;
	private final Map<String, JSONObject> byId = new HashMap<>();
	private Duration clockShift = Duration.ZERO;
	/** The language (0 Chinese, 1 English) of the last request that named one; texts without one use it. */
	int lang;

	Shop(File file, String base) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
		settings = data.optJSONObject("Settings");
		this.base = base;
		for (String key : data.keySet()) {
			for (JSONObject obj : objects(data.optJSONArray(key))) {
				if (obj.has("Id")) {
					byId.put(id(obj, "Id"), obj);
				}
			}
		}
	}

	/** stubs/server/data.json, looked for from the working directory up, or named by -Dstubserver.data. */
	static File findData() throws FileNotFoundException {
		String named = System.getProperty("stubserver.data");
		if (named != null) {
			return new File(named);
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File file = new File(dir, "stubs/server/data.json");
			if (file.isFile()) {
				return file;
			}
		}
		throw new FileNotFoundException("stubs/server/data.json (run from the project, or set -Dstubserver.data)");
	}

	List<JSONObject> list(String key) {
		return objects(data.optJSONArray(key));
	}

	/** The data file's object with this id, or null. */
	JSONObject get(String anyId) {
		return byId.get(id(anyId));
	}

	/** The city of a store (through its district). */
	String cityId(JSONObject store) {
		return id(get(str(store, "DistrictId")), "CityId");
	}

	/** Reads a language code from a path or body and remembers it; anything but 1 is Chinese. */
	int lang(String code) {
		lang = "1".equals(code.trim()) ? 1 : 0;
		return lang;
	}

	/** Answers in the language of the given code. */
	Object in(String code, java.util.function.Supplier<Object> answer) {
		lang(code);
		return answer.get();
	}

	/** The text of key in the current language: key + "En" for English when the data has it. */
	String tr(JSONObject obj, String key) {
		return lang == 1 && obj != null && obj.has(key + "En") ? str(obj, key + "En") : str(obj, key);
	}

	String msg(String zh, String en) {
		return lang == 1 ? en : zh;
	}

	/** The URL at which this server serves the placeholder image of the given name. */
	String image(String name) {
		return name == null || name.isEmpty() ? "" : base + "/Images/" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + ".png";
	}

	String expand(String text) {
		return text.replace("{base}", base);
	}

	LocalDateTime now() {
		return LocalDateTime.now().plus(clockShift);
	}

	/** A time as the app writes it ("yyyy-MM-dd HH:mm"); empty or unreadable text gives the server's now. */
	LocalDateTime time(String text) {
		try {
			return LocalDateTime.parse(text.trim(), MINUTES);
		} catch (RuntimeException e) {
			return now();
		}
	}

	double setting(String key) {
		return settings.optDouble(key, 0);
	}

	/** POST /Admin/Settings: replaces the settings named in the body (e.g. LatestVersion, EPayment). */
	JSONObject changeSettings(JSONObject changes) {
		for (String key : changes.keySet()) {
			put(settings, key, changes.opt(key));
		}
		return settings;
	}

	/** POST /Admin/Clock: {"Now":"yyyy-MM-dd HH:mm"} sets the server's clock, {"AddMinutes":n} moves it on. */
	JSONObject setClock(JSONObject body) {
		if (body.has("Now")) {
			clockShift = Duration.between(LocalDateTime.now(), LocalDateTime.parse(str(body, "Now"), MINUTES));
		}
		clockShift = clockShift.plusMinutes(body.optLong("AddMinutes"));
		return o("Code", 0, "Now", now().format(MINUTES));
	}

	/** Whether the array of ids holds this one. */
	static boolean hasId(JSONArray ids, String anyId) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (id(ids.optString(i)).equals(id(anyId))) {
				return true;
			}
		}
		return false;
	}
}
