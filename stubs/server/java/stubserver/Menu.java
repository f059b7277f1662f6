// Part of the stand-in server (stubs/server): start-up settings, the menu and the promotions.
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.o;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.put;
import static stubserver.StubServer.str;
import static stubserver.StubServer.strings;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Menu answers built from the data file, and the menu facts the cart's pricing needs. */
final class Menu {

	static final String PIZZA = "4e6b1d20-7a3f-4c2e-8b10-000000000001";
	/** The menu tabs' product types in the order of the cart's ProductType numbers 1, 2, 3. */
	static final String[] PRODUCT_TYPES = { "4e6b1d20-7a3f-4c2e-8b10-000000000002",
			"4e6b1d20-7a3f-4c2e-8b10-000000000003", "4e6b1d20-7a3f-4c2e-8b10-000000000004" };

	private final Shop shop;

	Menu(Shop shop) {
		this.shop = shop;
	}

	void routes(StubServer s) {
		s.shop("GET Settings/GetStartPictures/{}", r -> startPictures());
		s.shop("GET Settings/GetVersions/{}", r -> o("LastestVersion", version("LatestVersion"),
				"MinVersion", version("MinVersion"), "UpdateUrl", shop.expand(str(shop.settings, "UpdateUrl")),
				"UpdateText", shop.tr(shop.settings, "UpdateText")));
		s.shop("GET Settings/GetEPaymentSetting/{}", r -> o("IsSucceeded", shop.settings.optBoolean("EPayment")));
		s.shop("GET Combos/{}", r -> shop.in(r.arg(0), this::combos));
		s.shop("GET Combos/{}/{}", r -> shop.in(r.arg(1), () -> comboDetail(shop.get(r.arg(0)))));
		s.shop("GET pizzas/{}", r -> shop.in(r.arg(0), this::pizzas));
		s.shop("GET pizzas/{}/{}", r -> shop.in(r.arg(1), () -> pizzaDetail(shop.get(r.arg(0)))));
		s.shop("GET ProductTypes/{}/{}", r -> shop.in(r.arg(1), () -> products(id(r.arg(0)))));
		s.shop("GET PizzaSizes/{}", r -> shop.in(r.arg(0), this::sizes));
		s.shop("GET PizzaCrustPrices", r -> crustPrices());
		s.shop("GET pizzaToppings/{}", r -> shop.in(r.arg(0), this::toppings));
		s.shop("GET PizzaToppingPrices", r -> toppingPrices());
		s.shop("GET Coupons/{}", r -> shop.in(r.arg(0), this::promotions));
		s.shop("GET HomepageAppImages/{}", r -> shop.in(r.arg(0), this::homepageImages));
	}

	private JSONObject startPictures() {
		String picture = str(shop.settings, "StartPicture");
		if (picture.isEmpty()) {
			return o("HasPicture", false);
		}
		// The app cuts Pictures, the text of a JSON array, by hand and uses its first URL as written here.
		return o("HasPicture", true, "Pictures", "[\"" + shop.image(picture) + "\"]");
	}

	private JSONObject version(String key) {
		String[] parts = (str(shop.settings, key) + ".0.0").split("\\.");
		return o("Major", Long.parseLong(parts[0].trim()), "Minor", Long.parseLong(parts[1].trim()),
				"Build", Long.parseLong(parts[2].trim()));
	}

	private JSONArray combos() {
		JSONArray answer = new JSONArray();
		for (JSONObject combo : shop.list("Combos")) {
			answer.put(o("Id", id(combo, "Id"), "Name", shop.tr(combo, "Name"), "Price", combo.optDouble("Price"),
					"ImageURL", shop.image(str(combo, "Image")), "Description", shop.tr(combo, "Description")));
		}
		return answer;
	}

	/** A combo's slots: pizza slots offer one option per size, other slots one option per product. */
	private JSONObject comboDetail(JSONObject combo) {
		if (combo == null || !combo.has("Slots")) {
			throw StubServer.notFound("combo");
		}
		JSONArray slots = new JSONArray();
		for (JSONObject slot : objects(combo.optJSONArray("Slots"))) {
			int group = slot.optInt("ItemGroup");
			boolean pizza = isPizzaSlot(slot);
			JSONArray options = new JSONArray();
			int seq = 0;
			for (JSONObject option : objects(slot.optJSONArray("Options"))) {
				seq++;
				JSONArray items = new JSONArray();
				JSONObject answer;
				if (pizza) {
					JSONObject size = shop.get(str(option, "SizeId"));
					JSONArray crusts = new JSONArray();
					for (JSONObject c : objects(option.optJSONArray("Crusts"))) {
						JSONObject crust = shop.get(str(c, "Id"));
						crusts.put(o("CrustId", id(c, "Id"), "Name", shop.tr(crust, "Name"),
								"ImageUrl", shop.image(str(crust, "Image")), "PizzaCrustAddPrice", c.optDouble("AddPrice", 0)));
					}
					for (JSONObject item : objects(option.optJSONArray("Items"))) {
						JSONObject p = shop.get(str(item, "Id"));
						items.put(o("TargetId", id(p, "Id"), "ItemName", shop.tr(p, "Name"), "ImageUrl", shop.image(str(p, "Image")),
								"ItemGroup", group, "ItemSeq", seq, "ProductAddPrice", item.optDouble("AddPrice", 0),
								"ProductCategoryAddPrice", categoryAddPrice(p), "PizzaSizeAddPrice", option.optDouble("SizeAddPrice", 0)));
					}
					answer = o("CategoryName", str(size, "Name") + shop.msg("寸", "-inch"), "ItemTypeCategoryId", id(size, "Id"),
							"PizzaSize", o("SizeId", id(size, "Id"), "ImageUrl", shop.image(str(size, "Image")), "Crusts", crusts));
				} else {
					JSONObject p = shop.get(str(option, "Id"));
					JSONObject category = shop.get(str(p, "CategoryId"));
					items.put(o("TargetId", id(p, "Id"), "ItemName", shop.tr(p, "Name"), "ImageUrl", shop.image(str(p, "Image")),
							"ItemGroup", group, "ItemSeq", seq, "ProductAddPrice", option.optDouble("AddPrice", 0),
							"ProductCategoryAddPrice", categoryAddPrice(p)));
					answer = o("CategoryName", shop.tr(category, "Name"), "ItemTypeCategoryId", id(category, "Id"));
				}
				options.put(put(put(answer, "ItemSeq", seq), "Items", items));
			}
			slots.put(o("Id", id(slot, "Id"), "ItemProductTypeId", id(slot, "ProductTypeId"), "ItemGroupName", shop.tr(slot, "Name"),
					"ItemGroup", group, "ItemSeq", 1, "ItemSeqs", options));
		}
		return o("ComboId", id(combo, "Id"), "Name", shop.tr(combo, "Name"), "ListAmount", combo.optDouble("Price"),
				"Intro", shop.tr(combo, "Description"), "ImageUrl", shop.image(str(combo, "Image")), "ItemGroup", slots);
	}

	private JSONArray pizzas() {
		JSONArray answer = new JSONArray();
		for (JSONObject category : ranked(shop.list("PizzaCategories"))) {
			JSONArray pizzas = new JSONArray();
			for (JSONObject p : ranked(shop.list("Pizzas"))) {
				if (id(p, "CategoryId").equals(id(category, "Id"))) {
					pizzas.put(o("Id", id(p, "Id"), "Name", shop.tr(p, "Name"), "UnitPrice", p.optDouble("UnitPrice"),
							"ImageURL", shop.image(str(p, "Image")), "Ranking", p.optInt("Ranking")));
				}
			}
			answer.put(o("Id", id(category, "Id"), "Ranking", category.optInt("Ranking"),
					"PizzaCategoryName", shop.tr(category, "Name"), "Pizzas", pizzas));
		}
		return answer;
	}

	private JSONObject pizzaDetail(JSONObject pizza) {
		if (pizza == null || !pizza.has("UnitPrice")) {
			throw StubServer.notFound("pizza");
		}
		JSONArray toppings = new JSONArray();
		for (String t : strings(pizza.optJSONArray("Toppings"))) {
			toppings.put(topping(shop.get(t)));
		}
		return o("PizzaId", id(pizza, "Id"), "PizzaDetailImageUrl", shop.image(str(pizza, "Image") + "-large"),
				"Sizes", sizes(), "Toppings", toppings, "Sauces", sauces(pizza));
	}

	/** The categories of one product type, each with its products. */
	private JSONArray products(String typeId) {
		JSONArray answer = new JSONArray();
		for (JSONObject category : ranked(shop.list("ProductCategories"))) {
			if (!id(category, "ProductTypeId").equals(typeId)) {
				continue;
			}
			JSONArray products = new JSONArray();
			int ranking = 0;
			for (JSONObject p : shop.list("Products")) {
				if (id(p, "CategoryId").equals(id(category, "Id"))) {
					JSONArray sauces = sauces(p);
					products.put(o("Id", id(p, "Id"), "Name", shop.tr(p, "Name"), "Price", p.optDouble("Price"),
							"ImageURL", shop.image(str(p, "Image")), "LargeImageUrl", shop.image(str(p, "Image") + "-large"),
							"Ranking", ++ranking, "ProductType", productType(p), "Intro", shop.tr(p, "Intro"),
							"HasSauce", sauces.length() > 0, "SauceId", defaultSauce(p), "Sauces", sauces));
				}
			}
			answer.put(o("Id", id(category, "Id"), "Ranking", category.optInt("Ranking"), "ProductTypeId", typeId,
					"ProductCategoryName", shop.tr(category, "Name"), "Products", products));
		}
		return answer;
	}

	private JSONArray sizes() {
		JSONArray answer = new JSONArray();
		for (JSONObject size : shop.list("Sizes")) {
			JSONArray crusts = new JSONArray();
			for (JSONObject crust : crusts(id(size, "Id"))) {
				crusts.put(o("Id", id(crust, "Id"), "Name", shop.tr(crust, "Name"), "ImageURL", shop.image(str(crust, "Image")),
						"Ranking", crust.optInt("Ranking")));
			}
			answer.put(o("Id", id(size, "Id"), "Name", str(size, "Name"), "ImageURL", shop.image(str(size, "Image")),
					"AddPrice", size.optDouble("AddPrice", 0), "Ranking", size.optInt("Ranking"), "Crusts", crusts));
		}
		return answer;
	}

	private JSONArray crustPrices() {
		JSONArray answer = new JSONArray();
		for (JSONObject size : shop.list("Sizes")) {
			for (JSONObject crust : crusts(id(size, "Id"))) {
				answer.put(o("PizzaCrustId", id(crust, "Id"), "PizzaSizeId", id(size, "Id"),
						"AddPrice", crustPrice(id(crust, "Id"), id(size, "Id"))));
			}
		}
		return answer;
	}

	private JSONArray toppings() {
		JSONArray answer = new JSONArray();
		for (JSONObject t : shop.list("Toppings")) {
			answer.put(topping(t));
		}
		return answer;
	}

	private JSONObject topping(JSONObject t) {
		return o("Id", id(t, "Id"), "Name", shop.tr(t, "Name"), "ImageURL", shop.image("topping-" + str(t, "NameEn")),
				"Ranking", shop.list("Toppings").indexOf(t) + 1, "Addible", t.optBoolean("Addible", true));
	}

	private JSONArray toppingPrices() {
		JSONArray answer = new JSONArray();
		for (JSONObject t : shop.list("Toppings")) {
			for (JSONObject size : shop.list("Sizes")) {
				answer.put(o("PizzaToppingId", id(t, "Id"), "PizzaSizeId", id(size, "Id"),
						"AddPrice", toppingPrice(id(t, "Id"), id(size, "Id"))));
			}
		}
		return answer;
	}

	private JSONArray promotions() {
		JSONArray answer = new JSONArray();
		for (JSONObject p : shop.list("Promotions")) {
			answer.put(o("Id", id(p, "Id"), "Name", shop.tr(p, "Name"), "ImageURL", shop.image(str(p, "Image")),
					"Price", p.optInt("Price"), "Description", shop.tr(p, "Description")));
		}
		return answer;
	}

	private JSONArray homepageImages() {
		JSONArray answer = new JSONArray();
		for (JSONObject h : shop.list("HomepageImages")) {
			JSONObject p = shop.get(str(h, "CouponId"));
			answer.put(o("Id", id(h, "Id"), "CouponId", id(p, "Id"), "Name", shop.tr(p, "Name"),
					"ImageURL", shop.image(str(h, "Image")), "Price", p.optInt("Price"),
					"CouponDescription", shop.tr(p, "Description"), "AppOpenTarget", h.optInt("AppOpenTarget"),
					"OpenUrl", shop.expand(str(h, "OpenUrl"))));
		}
		return answer;
	}

	// ---- menu facts used by the cart ----

	/** A pizza's or product's sauces; the first is the default one (IsSelected), whose AddPrice a pizza does not charge. */
	JSONArray sauces(JSONObject food) {
		JSONArray answer = new JSONArray();
		List<String> ids = strings(food.optJSONArray("Sauces"));
		for (String sauceId : ids) {
			JSONObject sauce = shop.get(sauceId);
			answer.put(o("Id", id(sauce, "Id"), "Name", shop.tr(sauce, "Name"),
					"ImageURL", shop.image("sauce-" + str(sauce, "NameEn")), "Ranking", answer.length() + 1,
					"AddPrice", sauce.optDouble("AddPrice", 0), "Addible", true, "IsSelected", answer.length() == 0));
		}
		return answer;
	}

	/** The default sauce's id, or null when the food has no sauces. */
	String defaultSauce(JSONObject food) {
		JSONArray ids = food.optJSONArray("Sauces");
		return ids == null || ids.length() == 0 ? null : id(ids.optString(0));
	}

	/** The crusts offered in a size, best first. */
	List<JSONObject> crusts(String sizeId) {
		JSONObject bySize = shop.data.optJSONObject("PizzaCrusts");
		List<JSONObject> list = new java.util.ArrayList<>();
		for (String crustId : strings(bySize.optJSONArray(sizeId))) {
			list.add(shop.get(crustId));
		}
		return list;
	}

	/** The crust's surcharge in a size, or NaN when the crust is not made in that size. */
	double crustPrice(String crustId, String sizeId) {
		JSONObject crust = shop.get(crustId);
		JSONObject prices = crust == null ? null : crust.optJSONObject("Prices");
		return prices == null || !prices.has(sizeId) || !crusts(sizeId).contains(crust) ? Double.NaN : prices.optDouble(sizeId);
	}

	/** The topping's price in a size (Prices are listed in the order of Sizes), or NaN for an unknown one. */
	double toppingPrice(String toppingId, String sizeId) {
		JSONObject topping = shop.get(toppingId);
		JSONObject size = shop.get(sizeId);
		if (topping == null || size == null || !topping.has("Prices")) {
			return Double.NaN;
		}
		return topping.optJSONArray("Prices").optDouble(shop.list("Sizes").indexOf(size), Double.NaN);
	}

	/** The surcharge a food's category adds inside a combo. */
	double categoryAddPrice(JSONObject food) {
		return shop.get(str(food, "CategoryId")).optDouble("ComboAddPrice", 0);
	}

	/** 1, 2 or 3 for the menu tab (pasta and rice, sides, drinks and desserts) the product belongs to. */
	int productType(JSONObject product) {
		String typeId = id(shop.get(str(product, "CategoryId")), "ProductTypeId");
		return java.util.Arrays.asList(PRODUCT_TYPES).indexOf(typeId) + 1;
	}

	static boolean isPizzaSlot(JSONObject slot) {
		return id(slot, "ProductTypeId").equals(PIZZA);
	}

	private static List<JSONObject> ranked(List<JSONObject> list) {
		list.sort(Comparator.comparingInt(x -> x.optInt("Ranking")));
		return list;
	}
}
