// Part of the stand-in server (stubs/server): users' delivery addresses and the community search.
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.o;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.put;
import static stubserver.StubServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Addresses kept per user and city, one of them the default. Codes: 0 ok, 1 unknown user, 2 a field is
 * missing, 3 malformed phone, 4 the store is not one of the city's, 5 unknown address.
 */
final class Addresses {

	private final Shop shop;
	private final Accounts accounts;
	/** Every address: Id, UserId, CityId, StoreId, Sku, Address, RecipientName, RecipientPhone, IsDefault. */
	private final List<JSONObject> addresses = new ArrayList<>();

	Addresses(Shop shop, Accounts accounts) {
		this.shop = shop;
		this.accounts = accounts;
		for (JSONObject user : accounts.users.values()) {
			for (JSONObject a : objects(user.optJSONArray("Addresses"))) {
				addresses.add(o("Id", newId(), "UserId", id(user, "Id"), "CityId", id(a, "CityId"), "StoreId", id(a, "StoreId"),
						"Sku", str(a, "Sku"), "Address", str(a, "Address"), "RecipientName", str(a, "RecipientName"),
						"RecipientPhone", str(a, "RecipientPhone"), "IsDefault", a.optBoolean("IsDefault")));
			}
		}
	}

	void routes(StubServer s) {
		s.shop("GET users/{}/{}/AddressList", r -> list(id(r.arg(0)), id(r.arg(1))));
		s.shop("GET users/{}/{}/DefaultAddress", r -> defaultAddress(id(r.arg(0)), id(r.arg(1))));
		s.shop("POST users/{}/AddressList/Create", r -> save(id(r.arg(0)), null, r.json()));
		s.shop("POST users/{}/AddressList/{}/Update", r -> save(id(r.arg(0)), id(r.arg(1)), r.json()));
		s.shop("POST users/{}/AddressList/{}/Delete", r -> delete(id(r.arg(0)), find(id(r.arg(0)), id(r.arg(1)))));
		s.shop("POST store/SearchAddress", r -> search(id(r.json(), "CityId"), str(r.json(), "Address")));
	}

	/** The user's addresses in a city, the default first. */
	private JSONArray list(String userId, String cityId) {
		JSONArray answer = new JSONArray();
		for (JSONObject a : of(userId, cityId)) {
			if (a.optBoolean("IsDefault")) {
				answer.put(view(a));
			}
		}
		for (JSONObject a : of(userId, cityId)) {
			if (!a.optBoolean("IsDefault")) {
				answer.put(view(a));
			}
		}
		return answer;
	}

	private JSONObject defaultAddress(String userId, String cityId) {
		for (JSONObject a : of(userId, cityId)) {
			if (a.optBoolean("IsDefault")) {
				return put(view(a), "Code", 0);
			}
		}
		return o("Code", -1);
	}

	private JSONObject view(JSONObject a) {
		return o("Id", str(a, "Id"), "StoreId", str(a, "StoreId"), "Address", str(a, "Address"), "RecipientName",
				str(a, "RecipientName"), "RecipientPhone", str(a, "RecipientPhone"), "IsDefault", a.optBoolean("IsDefault"),
				"Sku", str(a, "Sku"));
	}

	/** Creates (addressId null) or updates an address; the first one of a city becomes its default. */
	private JSONObject save(String userId, String addressId, JSONObject b) {
		String cityId = id(b, "CityId");
		JSONObject store = shop.get(str(b, "StoreId"));
		JSONObject address = addressId == null ? null : find(userId, addressId);
		if (accounts.user(userId) == null) {
			return o("Code", 1);
		}
		if (addressId != null && address == null) {
			return o("Code", 5);
		}
		if (str(b, "Address").trim().isEmpty() || str(b, "RecipientName").trim().isEmpty() || str(b, "Sku").isEmpty()) {
			return o("Code", 2);
		}
		if (!str(b, "RecipientPhone").trim().matches("[0-9+\\- ]{7,20}")) {
			return o("Code", 3);
		}
		if (store == null || !shop.cityId(store).equals(cityId)) {
			return o("Code", 4);
		}
		boolean create = address == null;
		if (create) {
			address = o("Id", newId(), "UserId", userId);
			addresses.add(address);
		}
		boolean makeDefault = b.optBoolean("IsDefault") || of(userId, cityId).stream().noneMatch(a -> a.optBoolean("IsDefault"));
		if (makeDefault) {
			for (JSONObject a : of(userId, cityId)) {
				put(a, "IsDefault", false);
			}
		}
		put(address, "CityId", cityId);
		put(address, "StoreId", id(store, "Id"));
		put(address, "Sku", str(b, "Sku"));
		put(address, "Address", str(b, "Address").trim());
		put(address, "RecipientName", str(b, "RecipientName").trim());
		put(address, "RecipientPhone", str(b, "RecipientPhone").trim());
		put(address, "IsDefault", makeDefault || (!create && address.optBoolean("IsDefault")));
		return o("Code", 0, "Id", str(address, "Id"));
	}

	private JSONObject delete(String userId, JSONObject address) {
		if (address == null) {
			return o("Code", accounts.user(userId) == null ? 1 : 5);
		}
		addresses.remove(address);
		List<JSONObject> rest = of(userId, str(address, "CityId"));
		if (address.optBoolean("IsDefault") && !rest.isEmpty()) {
			put(rest.get(rest.size() - 1), "IsDefault", true);
		}
		return o("Code", 0);
	}

	private JSONObject find(String userId, String addressId) {
		for (JSONObject a : addresses) {
			if (str(a, "UserId").equals(userId) && str(a, "Id").equals(addressId)) {
				return a;
			}
		}
		return null;
	}

	private List<JSONObject> of(String userId, String cityId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : addresses) {
			if (str(a, "UserId").equals(userId) && str(a, "CityId").equals(cityId)) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * The city's communities whose name or address holds the typed text (or whose address the text holds),
	 * each with the store that delivers there. Succeeded: 0 found, -1 none.
	 */
	private JSONObject search(String cityId, String text) {
		String key = text.trim().toLowerCase(Locale.ROOT);
		JSONArray found = new JSONArray();
		for (JSONObject c : shop.list("Communities")) {
			String address = str(c, "Address").toLowerCase(Locale.ROOT);
			boolean hit = (str(c, "Sku") + "\n" + str(c, "SkuEn") + "\n" + address).toLowerCase(Locale.ROOT).contains(key)
					|| key.contains(address);
			if (!key.isEmpty() && id(c, "CityId").equals(cityId) && hit) {
				JSONObject store = shop.get(str(c, "StoreId"));
				found.put(o("StoreId", id(store, "Id"), "StoreName", shop.tr(store, "Name"), "Address", str(c, "Address"),
						"Sku", shop.tr(c, "Sku")));
			}
		}
		return o("Succeeded", found.length() > 0 ? 0 : -1, "StoreInfo", found);
	}
}
