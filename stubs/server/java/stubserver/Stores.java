// Part of the stand-in server (stubs/server): stores, districts, distance search and opening hours.
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.money;
import static stubserver.StubServer.o;
import static stubserver.StubServer.str;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stores of the data file: lists by city, district and distance, and whether a store takes an order. */
final class Stores {

	private final Shop shop;

	Stores(Shop shop) {
		this.shop = shop;
	}

	void routes(StubServer s) {
		s.shop("GET Stores/GetDistricts/{}/{}", r -> shop.in(r.arg(1), () -> districts(id(r.arg(0)))));
		s.shop("GET Stores/GetStoresByDistrict/{}/{}", r -> shop.in(r.arg(1), () -> stores(null, id(r.arg(0)))));
		s.shop("POST Stores/GetDistance", r -> {
			JSONObject b = r.json();
			return shop.in(str(b, "Language"), () -> nearby(id(b, "CityId"), b.optDouble("Latitude"), b.optDouble("Longitude"),
					b.optDouble("Distance", 0)));
		});
		s.shop("GET Stores/{}/{}", r -> shop.in(r.arg(1), () -> stores(id(r.arg(0)), null)));
	}

	private JSONArray districts(String cityId) {
		JSONArray answer = new JSONArray();
		for (JSONObject d : shop.list("Districts")) {
			if (id(d, "CityId").equals(cityId)) {
				answer.put(o("Id", id(d, "Id"), "Name", shop.tr(d, "Name")));
			}
		}
		return answer;
	}

	/** The stores of a city, or of a district when cityId is null. */
	private JSONArray stores(String cityId, String districtId) {
		JSONArray answer = new JSONArray();
		for (JSONObject store : shop.list("Stores")) {
			if (cityId != null ? shop.cityId(store).equals(cityId) : id(store, "DistrictId").equals(districtId)) {
				answer.put(store(store, 0));
			}
		}
		return answer;
	}

	/** The stores of a city within km of a point, nearest first, with their distance in km. */
	private JSONArray nearby(String cityId, double lat, double lon, double km) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject store : shop.list("Stores")) {
			double d = distance(lat, lon, store.optDouble("Latitude"), store.optDouble("Longitude"));
			if ((cityId.isEmpty() || shop.cityId(store).equals(cityId)) && d <= km) {
				found.add(store(store, money(d)));
			}
		}
		found.sort(Comparator.comparingDouble(x -> x.optDouble("Distance")));
		return new JSONArray(found);
	}

	private JSONObject store(JSONObject store, double distance) {
		JSONObject district = shop.get(str(store, "DistrictId"));
		return o("Id", id(store, "Id"), "Name", shop.tr(store, "Name"), "Sku", str(store, "Phone"),
				"Phone", str(store, "Phone"), "Code", str(store, "Code"), "Address", shop.tr(store, "Address"),
				"OpeningTime", str(store, "OpeningTime"), "OrderTime", str(store, "OrderTime"),
				"DistrictId", id(district, "Id"), "DistrictName", shop.tr(district, "Name"), "CityId", shop.cityId(store),
				"ImageURL", shop.image(str(store, "Image")), "Enabled", store.optBoolean("Enabled"),
				"Description", shop.msg("电话 ", "Phone ") + str(store, "Phone") + shop.msg("，营业时间 ", ", open ")
						+ str(store, "OpeningTime"),
				"Distance", distance, "Latitude", store.optDouble("Latitude"), "Longitude", store.optDouble("Longitude"));
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Whether the store takes an order for the given time (its OrderTime hours): {Succeed, IsClosed, Message}.
	 * Shortly before the store stops taking orders the answer is not closed but asks to confirm.
	 */
	JSONObject status(String storeId, LocalDateTime when) {
		JSONObject store = shop.get(storeId);
		if (store == null || !store.has("OrderTime")) {
			return o("Succeed", false, "IsClosed", true, "Message", shop.msg("请先选择门店", "Please choose a store first"));
		}
		if (!store.optBoolean("Enabled")) {
			return o("Succeed", false, "IsClosed", true, "Message",
					shop.msg("门店暂停营业：", "The store is closed: ") + shop.tr(store, "Name"));
		}
		String hours = str(store, "OrderTime");
		String[] range = hours.split("-");
		int from = minutes(range[0]), to = minutes(range[1]), at = when.getHour() * 60 + when.getMinute();
		if (at < from || at >= to) {
			return o("Succeed", false, "IsClosed", true, "Message",
					shop.msg("门店接单时间为 ", "The store takes orders ") + hours);
		}
		if (to < 24 * 60 && to - at <= shop.setting("ClosingSoonMinutes")) {
			return o("Succeed", false, "IsClosed", false, "Message", shop.msg("门店将于 " + range[1] + " 停止接单，确定下单吗？",
					"The store stops taking orders at " + range[1] + ". Order anyway?"));
		}
		return o("Succeed", true, "IsClosed", false, "Message", "");
	}

	private static int minutes(String hhmm) {
		String[] parts = hhmm.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}
}
