// Part of the stand-in server (stubs/server): prices and checks carts, item coupons, BOGO and e-coupon codes.
package stubserver;

import static stubserver.StubServer.EMPTY_ID;
import static stubserver.StubServer.id;
import static stubserver.StubServer.money;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.o;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.put;
import static stubserver.StubServer.str;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prices a cart from the menu data alone (client amounts are ignored), echoing each line's KeyId:
 * pizza = UnitPrice + size + crust + toppings (a pizza's own toppings from the second portion) + a sauce
 * other than the default; product = Price + sauce; combo = Price + the chosen options' surcharges.
 * Item coupons lower a line's SalesAmount; BOGO and e-coupons are cart-level discounts.
 */
final class Cart {

	/** A priced cart: the lines in the app's cart format, what was dropped, and the amounts. */
	static final class Priced {
		final boolean fromRequest;
		final JSONArray combos = new JSONArray(), pizzas = new JSONArray(), products = new JSONArray(), coupons = new JSONArray();
		final List<String> deleted = new ArrayList<>();
		final Set<String> notices = new LinkedHashSet<>();
		/** The e-coupon and item coupon codes this cart uses. */
		final Set<String> codes = new HashSet<>();
		double list, sales, discount, deliveryFee;
		/** 1 when a BOGO-size pizza has no partner. */
		int bogoOpen;

		Priced(boolean fromRequest) {
			this.fromRequest = fromRequest;
		}

		double all() {
			return money(Math.max(0, sales - discount));
		}

		boolean isEmpty() {
			return combos.length() + pizzas.length() + products.length() == 0;
		}
	}

	private final Shop shop;
	private final Menu menu;
	/** Codes used up by orders, upper case: e-coupon codes and item coupon codes. */
	final Set<String> usedCodes = new HashSet<>();
	/** The item coupon chosen for a cart line at its last check, by the line's KeyId: {CouponId, Code}. */
	private final Map<String, JSONObject> chosen = new HashMap<>();

	Cart(Shop shop, Menu menu) {
		this.shop = shop;
		this.menu = menu;
		for (JSONObject c : shop.list("ECouponCodes")) {
			if (c.optBoolean("Used")) {
				usedCodes.add(str(c, "Code").toUpperCase(Locale.ROOT));
			}
		}
	}

	void routes(StubServer s) {
		s.shop("POST Orders/CheckOrder", r -> checkOrder(price(r.json(), true)));
		s.shop("POST Orders/CheckBogo", r -> checkBogo(price(r.json(), true)));
		s.shop("POST Orders/CheckAmount", r -> checkAmount(r.json()));
		s.shop("POST Orders/checkcode", r -> checkCode(str(r.json(), "code")));
		s.shop("POST Orders/exchangecode", r -> exchangeCode(str(r.json(), "code")));
	}

	private JSONObject checkOrder(Priced p) {
		return o("ListAmount", money(p.list), "DeliveryFee", p.deliveryFee, "DiscountAmount", money(p.list - p.all()),
				"AllAmount", p.all(), "Notice", String.join("\n", p.notices), "Products", p.products, "Pizzas", p.pizzas,
				"Combos", p.combos, "Coupons", p.coupons, "DeletedItems", new JSONArray(p.deleted));
	}

	private JSONObject checkBogo(Priced p) {
		if (p.bogoOpen > 0) {
			JSONObject size = shop.get(str(shop.settings, "BogoSizeId"));
			return o("Succeed", false, "IsClosed", false, "Message", shop.msg(
					"再加一个" + str(size, "Name") + "寸披萨，较低价的一个即可享受优惠。",
					"Add another " + str(size, "Name") + "-inch pizza and the cheaper one is discounted."));
		}
		return o("Succeed", true, "IsClosed", false, "Message", "");
	}

	/** Delivery needs MinDeliveryAmount; above ConfirmAmount the store confirms by phone. */
	private JSONObject checkAmount(JSONObject b) {
		double amount = b.optDouble("Amounts", 0), min = shop.setting("MinDeliveryAmount");
		if (b.optInt("DeliverMethod") == 1 && amount < min) {
			return o("Succeed", false, "NeedConfirm", false, "Message", shop.msg("外送订单满" + (int) min + "元起送",
					"Delivery orders start at " + (int) min + " yuan"));
		}
		if (amount > shop.setting("ConfirmAmount")) {
			return o("Succeed", false, "NeedConfirm", true, "Message", shop.msg("订单金额较大，门店将致电与您确认",
					"This is a large order: the store will call you to confirm it"));
		}
		return o("Succeed", true, "NeedConfirm", false, "Message", "");
	}

	/** Code 0 with the coupon's description; 1 unknown code, 2 used, 3 expired. */
	private JSONObject checkCode(String code) {
		JSONObject problem = codeProblem(code);
		if (problem != null) {
			return problem;
		}
		JSONObject coupon = ecoupon(code);
		return o("Code", 0, "Message", shop.tr(coupon, "Name") + shop.msg("：", ": ") + shop.tr(coupon, "Description"));
	}

	/** Code 0 with the coupon for the cart (a new KeyId, gifts filled in); -1 with a reason. */
	private JSONObject exchangeCode(String code) {
		JSONObject problem = codeProblem(code);
		if (problem != null) {
			return put(problem, "Code", -1);
		}
		String keyId = newId();
		JSONObject line = couponLine(ecoupon(code), code, keyId);
		if (line.optInt("Type") == 3) {
			put(line, "GroupItems", new JSONArray().put(gift(ecoupon(code), keyId)));
		}
		return o("Code", 0, "Message", shop.msg("优惠券已加入购物车", "The coupon is in your cart"), "Coupon", line);
	}

	/** {Code, Message} for a code that cannot be used (1 unknown, 2 used, 3 expired), null for a good one. */
	private JSONObject codeProblem(String code) {
		JSONObject entry = codeEntry(code);
		if (entry == null) {
			return o("Code", 1, "Message", shop.msg("优惠码不存在", "Unknown coupon code"));
		}
		if (usedCodes.contains(str(entry, "Code").toUpperCase(Locale.ROOT))) {
			return o("Code", 2, "Message", shop.msg("优惠码已使用", "This code has been used"));
		}
		if (!str(entry, "Expires").isEmpty() && LocalDate.parse(str(entry, "Expires")).isBefore(shop.now().toLocalDate())) {
			return o("Code", 3, "Message", shop.msg("优惠码已过期", "This code has expired"));
		}
		return null;
	}

	private JSONObject codeEntry(String code) {
		for (JSONObject c : shop.list("ECouponCodes")) {
			if (str(c, "Code").equalsIgnoreCase(code.trim())) {
				return c;
			}
		}
		return null;
	}

	/** The e-coupon a code stands for. */
	private JSONObject ecoupon(String code) {
		return shop.get(str(codeEntry(code), "CouponId"));
	}

	/**
	 * Prices a cart body (CheckOrder or CreateOrder form). fromRequest: item coupon choices come from the
	 * lines' OrderCouponItemSelections and are remembered; otherwise (CreateOrder, whose lines carry none)
	 * the choices remembered for the lines' KeyIds apply.
	 */
	Priced price(JSONObject cart, boolean fromRequest) {
		Priced p = new Priced(fromRequest);
		for (JSONObject in : objects(cart.optJSONArray("Pizzas"))) {
			add(p, p.pizzas, in, pizza(in, p));
		}
		for (JSONObject in : objects(cart.optJSONArray("Products"))) {
			add(p, p.products, in, product(in, p));
		}
		for (JSONObject in : objects(cart.optJSONArray("Combos"))) {
			add(p, p.combos, in, combo(in));
		}
		bogo(p);
		coupons(p, objects(cart.optJSONArray("Coupons")));
		p.deliveryFee = cart.optInt("DeliverMethod") == 1 && !p.isEmpty() ? shop.setting("DeliveryFee") : 0;
		return p;
	}

	private void add(Priced p, JSONArray out, JSONObject in, JSONObject line) {
		if (line == null) {
			drop(p, in, shop.msg("部分商品已失效，已从购物车移除", "Some items are no longer available and were removed"));
			return;
		}
		out.put(line);
		p.list += line.optDouble("ListAmount") * line.optInt("Quantity");
		p.sales += line.optDouble("SalesAmount") * line.optInt("Quantity");
	}

	private static void drop(Priced p, JSONObject in, String notice) {
		if (!id(in, "KeyId").isEmpty()) {
			p.deleted.add(id(in, "KeyId"));
		}
		p.notices.add(notice);
	}

	private static String keyId(JSONObject in) {
		return id(in, "KeyId").isEmpty() ? newId() : id(in, "KeyId");
	}

	/** A pizza line, or null when the pizza, size, crust, sauce or a topping is not on the menu. p null: a gift. */
	private JSONObject pizza(JSONObject in, Priced p) {
		JSONObject pizza = shop.get(str(in, "PizzaId"));
		String sizeId = id(in, "SizeId"), crustId = id(in, "CrustId");
		JSONObject size = shop.get(sizeId);
		double crust = menu.crustPrice(crustId, sizeId);
		String sauceId = sauce(pizza, in);
		if (pizza == null || !pizza.has("UnitPrice") || size == null || !shop.list("Sizes").contains(size)
				|| Double.isNaN(crust) || sauceId == null || in.optInt("Quantity") < 1) {
			return null;
		}
		double toppings = 0;
		JSONArray base = new JSONArray(), extra = new JSONArray();
		for (String key : new String[] { "BaseToppings", "AddToppings" }) {
			for (JSONObject t : objects(in.optJSONArray(key))) {
				double price = menu.toppingPrice(id(t, "ToppingId"), sizeId);
				int count = t.optInt("Quantity");
				if (Double.isNaN(price) || count < 0) {
					return null;
				}
				boolean own = key.equals("BaseToppings") && Shop.hasId(pizza.optJSONArray("Toppings"), id(t, "ToppingId"));
				toppings += price * (own ? Math.max(0, count - 1) : count);
				(key.equals("BaseToppings") ? base : extra).put(o("ToppingId", id(t, "ToppingId"),
						"Name", shop.tr(shop.get(id(t, "ToppingId")), "Name"), "AddPrice", price, "Quantity", count));
			}
		}
		boolean defaultSauce = sauceId.isEmpty() || sauceId.equals(menu.defaultSauce(pizza));
		double unit = pizza.optDouble("UnitPrice") + size.optDouble("AddPrice", 0);
		double list = unit + crust + toppings + (defaultSauce ? 0 : shop.get(sauceId).optDouble("AddPrice", 0));
		JSONArray selections = new JSONArray();
		double sales = p == null ? list : itemCoupons(p, in, selections, unit, list, offers(pizza, sizeId));
		return o("KeyId", keyId(in), "PizzaId", id(pizza, "Id"), "Name", shop.tr(pizza, "Name"), "Quantity", in.optInt("Quantity"),
				"Price", pizza.optDouble("UnitPrice"), "ListAmount", money(list), "SalesAmount", money(sales),
				"SizeId", sizeId, "CrustId", crustId, "SauceId", sauceId.isEmpty() ? null : sauceId, "BaseToppings", base,
				"AddToppings", extra, "OrderCouponItemSelections", selections, "ProductType", 0, "ProductAddPrice", 0,
				"ProductCategoryAddPrice", 0, "IsFree", false);
	}

	/** A product line, or null when the product or its sauce is not on the menu. p null: a gift. */
	private JSONObject product(JSONObject in, Priced p) {
		JSONObject product = shop.get(str(in, "ProductId"));
		String sauceId = sauce(product, in);
		if (product == null || !product.has("Price") || sauceId == null || in.optInt("Quantity") < 1) {
			return null;
		}
		double unit = product.optDouble("Price");
		double list = unit + (sauceId.isEmpty() ? 0 : shop.get(sauceId).optDouble("AddPrice", 0));
		JSONArray selections = new JSONArray();
		double sales = p == null ? list : itemCoupons(p, in, selections, unit, list, offers(product, null));
		return o("KeyId", keyId(in), "ProductId", id(product, "Id"), "Name", shop.tr(product, "Name"),
				"Quantity", in.optInt("Quantity"), "ListAmount", money(list), "SalesAmount", money(sales),
				"ProductType", menu.productType(product), "ProductAddPrice", 0, "ProductCategoryAddPrice", 0,
				"SauceId", sauceId.isEmpty() ? null : sauceId, "Intro", shop.tr(product, "Intro"), "IsFree", false,
				"OrderCouponItemSelections", selections);
	}

	/** The chosen sauce: "" for none, the default when none is named, null for one the food does not offer. */
	private String sauce(JSONObject food, JSONObject in) {
		String sauceId = id(in, "SauceId");
		if (food == null || sauceId.isEmpty()) {
			return food == null || menu.defaultSauce(food) == null ? "" : menu.defaultSauce(food);
		}
		return Shop.hasId(food.optJSONArray("Sauces"), sauceId) ? sauceId : null;
	}

	/** A combo line, or null unless each slot is filled once with one of its options. */
	private JSONObject combo(JSONObject in) {
		JSONObject combo = shop.get(str(in, "ComboId"));
		if (combo == null || !combo.has("Slots") || in.optInt("Quantity") < 1) {
			return null;
		}
		List<JSONObject> items = objects(in.optJSONArray("ComboItems"));
		List<JSONObject> slots = objects(combo.optJSONArray("Slots"));
		if (items.size() != slots.size()) {
			return null;
		}
		double unit = combo.optDouble("Price");
		JSONArray lines = new JSONArray();
		for (JSONObject slot : slots) {
			JSONObject item = null;
			for (JSONObject i : items) {
				if (i.optInt("ItemGroup") == slot.optInt("ItemGroup")) {
					item = i;
				}
			}
			JSONObject line = item == null ? null : Menu.isPizzaSlot(slot) ? comboPizza(slot, item) : comboProduct(slot, item);
			if (line == null) {
				return null;
			}
			unit += line.optDouble("PizzaSizeAddPrice", 0) + line.optDouble("PizzaCrustAddPrice", 0)
					+ line.optDouble("ProductAddPrice") + line.optDouble("ProductCategoryAddPrice");
			lines.put(line);
		}
		return o("KeyId", keyId(in), "ComboId", id(combo, "Id"), "Name", shop.tr(combo, "Name"), "Quantity", in.optInt("Quantity"),
				"Price", combo.optDouble("Price"), "ListAmount", money(unit), "SalesAmount", money(unit), "ComboItems", lines);
	}

	private JSONObject comboPizza(JSONObject slot, JSONObject item) {
		List<JSONObject> options = objects(slot.optJSONArray("Options"));
		for (JSONObject option : options) {
			JSONObject crust = find(option.optJSONArray("Crusts"), id(item, "PizzaCrustId"));
			JSONObject choice = find(option.optJSONArray("Items"), id(item, "PizzaId"));
			if (id(option, "SizeId").equals(id(item, "PizzaSizeId")) && crust != null && choice != null) {
				JSONObject pizza = shop.get(id(item, "PizzaId"));
				return o("ProductType", 0, "ItemGroup", slot.optInt("ItemGroup"), "ItemSeq", options.indexOf(option) + 1,
						"Name", shop.tr(pizza, "Name"), "PizzaId", id(pizza, "Id"), "ProductId", EMPTY_ID,
						"PizzaSizeId", id(option, "SizeId"), "PizzaSizeAddPrice", option.optDouble("SizeAddPrice", 0),
						"PizzaCrustId", id(crust, "Id"), "PizzaCrustAddPrice", crust.optDouble("AddPrice", 0),
						"ProductAddPrice", choice.optDouble("AddPrice", 0), "ProductCategoryAddPrice", menu.categoryAddPrice(pizza));
			}
		}
		return null;
	}

	private JSONObject comboProduct(JSONObject slot, JSONObject item) {
		List<JSONObject> options = objects(slot.optJSONArray("Options"));
		JSONObject option = find(slot.optJSONArray("Options"), id(item, "ProductId"));
		if (option == null) {
			return null;
		}
		JSONObject product = shop.get(id(option, "Id"));
		return o("ProductType", 1, "ItemGroup", slot.optInt("ItemGroup"), "ItemSeq", options.indexOf(option) + 1,
				"Name", shop.tr(product, "Name"), "ProductId", id(product, "Id"), "PizzaId", EMPTY_ID,
				"ProductAddPrice", option.optDouble("AddPrice", 0), "ProductCategoryAddPrice", menu.categoryAddPrice(product));
	}

	private static JSONObject find(JSONArray list, String anyId) {
		for (JSONObject x : objects(list)) {
			if (id(x, "Id").equals(anyId)) {
				return x;
			}
		}
		return null;
	}

	/** The item coupons that fit a pizza in a size (sizeId given) or a product. */
	private List<JSONObject> offers(JSONObject food, String sizeId) {
		List<JSONObject> offers = new ArrayList<>();
		for (JSONObject c : shop.list("ItemCoupons")) {
			boolean fits = sizeId != null
					? c.optBoolean("AnyPizza") || (id(c, "PizzaCategoryId").equals(id(food, "CategoryId")) && id(c, "SizeId").equals(sizeId))
					: Shop.hasId(c.optJSONArray("ProductIds"), id(food, "Id"));
			if (fits) {
				offers.add(c);
			}
		}
		return offers;
	}

	/**
	 * Writes the line's coupon selections (flat, as the app reads them) and answers the unit price after the
	 * chosen one: Method 1 sells the base price (UnitPrice and size) at Value, Method 2 takes Value off. A
	 * coupon that NeedCode takes a paper coupon code: prq + 6210001..6220000, each usable once.
	 */
	private double itemCoupons(Priced p, JSONObject in, JSONArray out, double base, double list, List<JSONObject> offers) {
		String keyId = id(in, "KeyId");
		Map<String, JSONObject> sent = new HashMap<>();
		JSONObject want = p.fromRequest ? null : chosen.get(keyId);
		for (JSONObject s : objects(in.optJSONArray("OrderCouponItemSelections"))) {
			sent.put(id(s, "CouponId"), s);
			if (s.optBoolean("IsSelected")) {
				want = o("CouponId", id(s, "CouponId"), "Code", str(s, "Code").trim());
			}
		}
		if (p.fromRequest) {
			chosen.remove(keyId);
		}
		double sales = list;
		for (JSONObject c : offers) {
			String couponId = id(c, "Id"), code = want == null ? "" : str(want, "Code");
			boolean picked = want != null && id(want, "CouponId").equals(couponId);
			String paper = picked && c.optBoolean("NeedCode") ? paperCode(code, p) : null;
			if (picked && c.optBoolean("NeedCode") && paper == null) {
				picked = false;
				p.notices.add(shop.msg("优惠券码无效或已使用", "The coupon code is not valid or has been used"));
			}
			double saving = !picked ? 0 : c.optInt("Method") == 1 ? Math.max(0, base - c.optDouble("Value")) : Math.min(base, c.optDouble("Value"));
			if (picked) {
				sales = list - saving;
				if (paper != null) {
					p.codes.add(paper);
				}
				if (p.fromRequest && !keyId.isEmpty()) {
					chosen.put(keyId, want);
				}
			}
			JSONObject before = sent.get(couponId);
			out.put(o("CouponId", couponId, "KeyId", before != null && !id(before, "KeyId").isEmpty() ? id(before, "KeyId") : newId(),
					"Name", shop.tr(c, "Name"), "ImageUrl", shop.image(str(c, "Image")), "Description", shop.tr(c, "Description"),
					"ListAmount", c.optDouble("Value"), "SalesAmount", money(saving), "OverRide", false, "IsSelected", picked,
					"NeedCode", c.optBoolean("NeedCode"), "Code", before == null ? "" : str(before, "Code"),
					"AdjustPriceMethod", c.optInt("Method"), "AdjustPriceValue", c.optInt("Value"), "ItemGroup", 1, "ItemSeq", 1,
					"ProductAddPrice", 0, "ProductCategoryAddPrice", 0, "OriginalPrice", money(list)));
		}
		return sales;
	}

	/** The paper coupon code as kept among the used ones (PRQ + digits), or null when it is malformed or used. */
	private String paperCode(String code, Priced p) {
		String digits = code.trim().toLowerCase(Locale.ROOT).replaceFirst("^prq", "");
		String key = "PRQ" + digits;
		boolean ok = digits.matches("\\d{7}") && Integer.parseInt(digits) >= 6210001 && Integer.parseInt(digits) <= 6220000;
		return ok && !usedCodes.contains(key) && !p.codes.contains(key) ? key : null;
	}

	/** Pizzas of the BOGO size (no item coupon) are paired by price; the cheaper of each pair gets BogoPercent off. */
	private void bogo(Priced p) {
		String sizeId = id(shop.settings, "BogoSizeId");
		List<Double> units = new ArrayList<>();
		for (JSONObject line : objects(p.pizzas)) {
			boolean couponed = false;
			for (JSONObject s : objects(line.optJSONArray("OrderCouponItemSelections"))) {
				couponed |= s.optBoolean("IsSelected");
			}
			if (!sizeId.isEmpty() && !couponed && id(line, "SizeId").equals(sizeId)) {
				units.addAll(Collections.nCopies(line.optInt("Quantity"), line.optDouble("SalesAmount")));
			}
		}
		units.sort(Collections.reverseOrder());
		for (int i = 1; i < units.size(); i += 2) {
			p.discount += money(units.get(i) * shop.setting("BogoPercent") / 100);
		}
		p.bogoOpen = units.size() % 2;
	}

	/**
	 * E-coupons by their code: at most one discount (Type 1 amount off, Type 2 percentage: Value = percent
	 * paid) and two gifts (Type 3) a cart; each applies once the subtotal reaches MinAmount. SalesAmount of
	 * a coupon line is the discount it gives now.
	 */
	private void coupons(Priced p, List<JSONObject> sent) {
		double base = p.sales - p.discount;
		int discounts = 0, gifts = 0;
		Set<String> seen = new HashSet<>(), kept = new HashSet<>();
		for (JSONObject in : sent) {
			String code = str(in, "Code").trim().toUpperCase(Locale.ROOT);
			JSONObject problem = codeProblem(code);
			JSONObject coupon = problem == null ? ecoupon(code) : null;
			boolean gift = coupon != null && coupon.optInt("Type") == 3;
			if (problem == null && (!seen.add(code) || (gift ? ++gifts > 2 : ++discounts > 1))) {
				problem = o("Message", shop.msg("每单限用一张折扣券、两张赠品券", "An order takes one discount coupon and two gift coupons"));
			}
			String keyId = keyId(in);
			if (problem != null) {
				if (!kept.contains(keyId)) {
					drop(p, in, str(problem, "Message"));
				}
				continue;
			}
			kept.add(keyId);
			JSONObject line = couponLine(coupon, code, keyId);
			double saving = 0;
			if (base >= coupon.optDouble("MinAmount", 0)) {
				p.codes.add(code);
				if (gift) {
					JSONObject group = gift(coupon, keyId);
					put(line, "GroupItems", new JSONArray().put(group));
					p.list += group.optDouble("OriginalPrice");
				} else {
					saving = coupon.optInt("Type") == 1 ? Math.min(base, coupon.optDouble("Value"))
							: money(base * (100 - coupon.optDouble("Value")) / 100);
				}
			}
			p.discount += saving;
			p.coupons.put(put(line, "SalesAmount", saving));
		}
	}

	private JSONObject couponLine(JSONObject coupon, String code, String keyId) {
		return o("CouponId", id(coupon, "Id"), "KeyId", keyId, "Name", shop.tr(coupon, "Name"),
				"ImageUrl", shop.image(str(coupon, "Image")), "Description", shop.tr(coupon, "Description"),
				"ListAmount", coupon.optDouble("Value", 0), "SalesAmount", 0, "Code", code.trim().toUpperCase(Locale.ROOT),
				"Type", coupon.optInt("Type"), "GroupItems", new JSONArray());
	}

	/** The gift of a Type 3 coupon as a free cart line (KeyId = the coupon's, as the app sets it). */
	private JSONObject gift(JSONObject coupon, String keyId) {
		JSONObject g = coupon.optJSONObject("Gift");
		boolean pizza = g.has("PizzaId");
		JSONObject line = pizza
				? pizza(o("KeyId", keyId, "Quantity", 1, "PizzaId", str(g, "PizzaId"), "SizeId", str(g, "SizeId"), "CrustId", str(g, "CrustId")), null)
				: product(o("KeyId", keyId, "Quantity", 1, "ProductId", str(g, "ProductId"), "SauceId", str(g, "SauceId")), null);
		double list = line.optDouble("ListAmount");
		put(put(line, "SalesAmount", 0), "IsFree", true);
		return o("ItemGroup", 1, "ItemSeq", 1, "AdjustPriceMethod", 1, "AdjustPriceValue", 0, "ProductAddPrice", 0,
				"ProductCategoryAddPrice", 0, "OriginalPrice", list, pizza ? "CartPizza" : "CartProduct", line);
	}
}
