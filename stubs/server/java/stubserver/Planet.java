// Part of the stand-in server (stubs/server): the push ("Planet") service's installations, tokens and notifications.
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.o;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.put;
import static stubserver.StubServer.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App installations (device, account and client installation ids), access tokens, the binding of an
 * installation to the app's signed-in user, and the notifications queued for each installation.
 */
final class Planet {

	static final String APP_ID = "5b1f3a62-8d4e-4c1a-9f20-7a1c2e3d4b01";
	static final String APP_CLIENT_ID = "5b1f3a62-8d4e-4c1a-9f20-7a1c2e3d4b02";

	private final Shop shop;
	/** By installation id: Id, DeviceId, AppAccountId, DeviceNativeId, ClientVersion, UserId, Parameters. */
	private final Map<String, JSONObject> installations = new LinkedHashMap<>();
	/** Id, InstallationId, Content, CreatedDate, Acknowledged. */
	private final List<JSONObject> notifications = new ArrayList<>();

	Planet(Shop shop) {
		this.shop = shop;
	}

	void routes(StubServer s) {
		s.planet("POST Apps/{}/Install", r -> install(app(r).json()));
		s.planet("POST Apps/{}/Upgrade", r -> upgrade(app(r).json()));
		s.planet("POST Apps/{}/ClientInstallations/{}/Update", r -> update(installations.get(id(app(r).arg(1))), r.json()));
		s.planet("POST Security/Authenticate/{}", r -> authenticate(id(r.arg(0)), r.json()));
		s.planet("POST AppClients/{}/{}/UpdateNotificationParameters", r -> bind(id(r.arg(0)), id(r.arg(1)), r.json()));
		s.planet("GET ClientInstallations/{}/Notifications", r -> pending(id(r.arg(0))));
		s.planet("POST Notifications/Acknowledge", r -> acknowledge(r.array()));
		s.planet("POST Notifications/ClientInstallations/{}/Acknowledge", r -> acknowledgeAll(id(r.arg(0))));
	}

	/** The request, when it names this app; 404 otherwise. */
	private static StubServer.Req app(StubServer.Req r) {
		if (!id(r.arg(0)).equals(APP_ID)) {
			throw StubServer.notFound("app " + r.arg(0));
		}
		return r;
	}

	/** A new installation; a device already known by its DeviceNativeId keeps its device and account ids. */
	private JSONObject install(JSONObject b) {
		String nativeId = str(b, "DeviceNativeId");
		JSONObject known = null;
		for (JSONObject i : installations.values()) {
			if (!nativeId.isEmpty() && str(i, "DeviceNativeId").equals(nativeId)) {
				known = i;
			}
		}
		return ids(newInstallation(known == null ? newId() : str(known, "DeviceId"),
				known == null ? newId() : str(known, "AppAccountId"), nativeId, str(b, "ClientVersion")));
	}

	/**
	 * A new version of the app: a known OldClientInstallationId keeps all three ids (and its queued
	 * notifications and user binding); otherwise a new installation, on the known device when DeviceId is one.
	 */
	private JSONObject upgrade(JSONObject b) {
		JSONObject old = installations.get(id(b, "OldClientInstallationId"));
		if (old != null && str(old, "DeviceId").equals(id(b, "DeviceId"))) {
			put(old, "ClientVersion", str(b, "ClientVersion"));
			return ids(old);
		}
		JSONObject device = null;
		for (JSONObject i : installations.values()) {
			if (str(i, "DeviceId").equals(id(b, "DeviceId"))) {
				device = i;
			}
		}
		return ids(newInstallation(device == null ? newId() : str(device, "DeviceId"),
				device == null ? newId() : str(device, "AppAccountId"), device == null ? "" : str(device, "DeviceNativeId"),
				str(b, "ClientVersion")));
	}

	private JSONObject newInstallation(String deviceId, String accountId, String nativeId, String version) {
		JSONObject i = o("Id", newId(), "DeviceId", deviceId, "AppAccountId", accountId, "DeviceNativeId", nativeId,
				"ClientVersion", version, "UserId", "");
		installations.put(str(i, "Id"), i);
		return i;
	}

	private static JSONObject ids(JSONObject i) {
		return o("DeviceId", str(i, "DeviceId"), "AppAccountId", str(i, "AppAccountId"), "ClientInstallationId", str(i, "Id"));
	}

	/** Keeps the installation's notification parameters (any text). Code 1: unknown installation. */
	private JSONObject update(JSONObject installation, JSONObject b) {
		if (installation == null) {
			return o("Code", 1);
		}
		put(installation, "Parameters", str(b, "NotificationParameters"));
		return o("Code", 0);
	}

	/** An access token for an installation of this account; without one (Code 1) when they do not belong together. */
	private JSONObject authenticate(String accountId, JSONObject b) {
		JSONObject i = installations.get(id(b, "ClientInstallationId"));
		if (i == null || !str(i, "AppAccountId").equals(accountId) || !id(b, "AppId").equals(APP_ID)) {
			return o("Code", 1, "Message", "Unknown installation or account");
		}
		return o("Code", 0, "AccessToken", newId().replace("-", "") + newId().replace("-", ""));
	}

	/**
	 * Binds the installations named in NotificationParameters (a JSON text of [{ClientInstallationId, ...}])
	 * to the app user accountId; an empty accountId unbinds them. Codes: 1 unknown installation, 2 unknown app client.
	 */
	private JSONObject bind(String appClientId, String userId, JSONObject b) {
		if (!appClientId.equals(APP_CLIENT_ID)) {
			return o("Code", 2);
		}
		JSONArray parameters;
		try {
			parameters = new JSONArray(str(b, "NotificationParameters"));
		} catch (JSONException e) {
			parameters = new JSONArray();
		}
		int code = parameters.length() == 0 ? 1 : 0;
		for (JSONObject p : objects(parameters)) {
			JSONObject i = installations.get(id(p, "ClientInstallationId"));
			if (i == null) {
				code = 1;
			} else {
				put(i, "UserId", userId);
			}
		}
		return o("Code", code);
	}

	/** Queues a notification for each installation bound to the user; answers how many were queued. */
	int notifyUser(String userId, String text, String orderId) {
		int count = 0;
		for (JSONObject i : installations.values()) {
			if (!userId.isEmpty() && str(i, "UserId").equals(userId)) {
				notifications.add(o("Id", newId(), "InstallationId", str(i, "Id"), "CreatedDate", shop.now().format(Shop.SECONDS),
						"Content", o("AndroidTicketText", text, "OrderId", orderId).toString(), "Acknowledged", false));
				count++;
			}
		}
		return count;
	}

	private JSONArray pending(String installationId) {
		JSONArray answer = new JSONArray();
		for (JSONObject n : notifications) {
			if (str(n, "InstallationId").equals(installationId) && !n.optBoolean("Acknowledged")) {
				answer.put(o("Id", str(n, "Id"), "Content", str(n, "Content"), "CreatedDate", str(n, "CreatedDate")));
			}
		}
		return answer;
	}

	private JSONObject acknowledge(JSONArray ids) {
		for (JSONObject ack : objects(ids)) {
			for (JSONObject n : notifications) {
				if (str(n, "Id").equals(id(ack, "Id"))) {
					put(n, "Acknowledged", true);
				}
			}
		}
		return o("Code", 0);
	}

	private JSONObject acknowledgeAll(String installationId) {
		for (JSONObject n : notifications) {
			if (str(n, "InstallationId").equals(installationId)) {
				put(n, "Acknowledged", true);
			}
		}
		return o("Code", 0);
	}
}
