// Part of the stand-in server (stubs/server): orders, their payment and statuses, lists and details.
package stubserver;

import static stubserver.StubServer.id;
import static stubserver.StubServer.money;
import static stubserver.StubServer.newId;
import static stubserver.StubServer.o;
import static stubserver.StubServer.objects;
import static stubserver.StubServer.put;
import static stubserver.StubServer.str;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders: CreateOrder makes an unsubmitted one (Status 5), PlaceOrder records its payment and submits it
 * (Status 1), the store (the admin path) moves it on as the app shows it: 1, 10, 20, 30, 40, 50, 100. An order left
 * unsubmitted past PaymentMinutes is cancelled (Status 4) and its coupon codes come free again.
 */
final class Orders {

	static final int UNSUBMITTED = 5, SUBMITTED = 1, CANCELLED = 4, COMPLETED = 100;
	private static final List<Integer> PROGRESS = Arrays.asList(1, 10, 20, 30, 40, 50, 100);

	private final Shop shop;
	private final Accounts accounts;
	private final Stores stores;
	private final Cart cart;
	private final Planet planet;
	/** Every order, oldest first; lines are kept in the cart format, amounts as the server priced them. */
	private final List<JSONObject> orders = new ArrayList<>();

	Orders(Shop shop, Accounts accounts, Stores stores, Cart cart, Planet planet) {
		this.shop = shop;
		this.accounts = accounts;
		this.stores = stores;
		this.cart = cart;
		this.planet = planet;
	}

	void routes(StubServer s) {
		s.shop("POST Orders/CheckStoreStatus", r -> stores.status(id(r.json(), "StoreId"), shop.time(str(r.json(), "OrderTime"))));
		s.shop("GET users/{}/InvoiceTitles", r -> invoiceTitles(id(r.arg(0))));
		s.shop("POST Orders/{}/CreateOrder", r -> create(id(r.arg(0)), r.json()));
		s.shop("POST Orders/{}/PlaceOrder/{}", r -> place(find(r.arg(1), id(r.arg(0))), r.json()));
		s.shop("GET users/{}/LastestOrder", r -> lastOrder(id(r.arg(0))));
		s.shop("GET Orders/{}/OrderTrack/{}", r -> list(id(r.arg(0)), order -> order.optInt("Status") != UNSUBMITTED
				&& shop.time(str(order, "PostTime")).isAfter(shop.now().minusDays(Long.parseLong(r.arg(1).trim())))));
		s.shop("POST Users/{}/UnPaidOrders", r -> list(id(r.arg(0)), this::awaitsPayment));
		s.shop("GET Orders/{}/HistoryOrder/{}", r -> history(id(r.arg(0)), Integer.parseInt(r.arg(1).trim())));
		s.shop("GET Orders/{}", r -> detail(find(r.arg(0), null)));
		s.shop("GET Users/{}/Orders/{}/CanRepay/{}", r -> canRepay(find(r.arg(1), id(r.arg(0)))));
		s.shop("POST payment/alipaynotify", r -> paymentNotice(r.form()));
		s.admin("POST Orders/{}/NextStatus", r -> nextStatus(find(r.arg(0), null)));
	}

	String newestId() {
		return orders.isEmpty() ? "" : str(orders.get(orders.size() - 1), "OrderId");
	}

	/** The order with this id (of this user, when userId is not null), its time-out applied; null if none. */
	private JSONObject find(String orderId, String userId) {
		for (JSONObject order : orders) {
			if (str(order, "OrderId").equals(id(orderId)) && (userId == null || str(order, "UserId").equals(userId))) {
				return expire(order);
			}
		}
		return null;
	}

	private JSONObject expire(JSONObject order) {
		if (order.optInt("Status") == UNSUBMITTED && remainingSeconds(order) <= 0) {
			setStatus(order, CANCELLED);
			cart.usedCodes.removeAll(StubServer.strings(order.optJSONArray("Codes")));
		}
		return order;
	}

	private long remainingSeconds(JSONObject order) {
		LocalDateTime created = LocalDateTime.parse(str(order, "Created"), Shop.SECONDS);
		Duration left = Duration.between(shop.now(), created.plusMinutes((long) shop.setting("PaymentMinutes")));
		return Math.max(0, left.getSeconds());
	}

	private boolean awaitsPayment(JSONObject order) {
		return order.optInt("Status") == UNSUBMITTED && order.optInt("PayMethod") == 1 && order.optInt("OnlinePaymentStatus") == 0;
	}

	private void setStatus(JSONObject order, int status) {
		put(order, "Status", status);
		put(order, "LastUpdatedTime", shop.now().format(Shop.MINUTES));
	}

	/**
	 * Codes: 1 unknown user, 2 the store does not take the order then, 3 items or coupons are no longer
	 * valid, 4 empty cart, 5 delivery without address, recipient or phone, 6 no usable payment method.
	 */
	private JSONObject create(String userId, JSONObject b) {
		String storeId = id(b, "StoreId");
		JSONObject store = shop.get(storeId);
		boolean delivery = b.optInt("DeliverMethod") == 1;
		LocalDateTime when = b.optBoolean("OrderNow", true) ? shop.now() : shop.time(str(b, "OrderTime"));
		JSONObject status = stores.status(storeId, when);
		Cart.Priced p = cart.price(b, false);
		int payMethod = b.optInt("PayMethod", -1);
		JSONObject fail = accounts.user(userId) == null ? fail(1, shop.msg("请先登录", "Please sign in first"))
				: status.optBoolean("IsClosed") ? fail(2, str(status, "Message"))
				: !p.deleted.isEmpty() ? fail(3, shop.msg("购物车内容已变化，请返回购物车确认", "Your cart has changed; please check it again"))
				: p.isEmpty() ? fail(4, shop.msg("购物车是空的", "Your cart is empty"))
				: delivery && (str(b, "Address").isEmpty() || str(b, "RecipientName").isEmpty() || str(b, "RecipientPhone").isEmpty())
						? fail(5, shop.msg("请填写送餐地址、联系人和电话", "Enter the delivery address, name and phone"))
				: payMethod != 0 && (payMethod != 1 || !shop.settings.optBoolean("EPayment"))
						? fail(6, shop.msg("请选择支付方式", "Choose a way to pay")) : null;
		if (fail != null) {
			return fail;
		}
		String now = shop.now().format(Shop.MINUTES);
		String number = shop.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", orders.size() + 1);
		JSONObject order = o("OrderId", newId(), "OrderNumber", number, "UserId", userId, "StoreId", storeId,
				"CityId", shop.cityId(store), "StorePosCode", str(store, "Code"), "DeliveryMethod", delivery ? 1 : 0,
				"OrderTime", when.format(Shop.MINUTES), "PostTime", now, "LastUpdatedTime", now, "Status", UNSUBMITTED,
				"Created", shop.now().format(Shop.SECONDS),
				"PayMethod", payMethod, "OnlinePaymentStatus", 0,
				"Address", delivery ? str(b, "Address") : shop.tr(store, "Address"), "Sku", delivery ? str(b, "Sku") : str(store, "Phone"),
				"RecipientName", str(b, "RecipientName"), "RecipientPhone", str(b, "RecipientPhone"), "Comments", str(b, "Comments"),
				"InvoiceType", b.optInt("InvoiceType"), "InvoiceTitle", str(b, "InvoiceTitle"),
				"ListAmount", money(p.list), "DiscountAmount", money(p.list - p.all()), "SalesAmount", p.all(),
				"DeliveryFee", p.deliveryFee, "Amount", money(p.all() + p.deliveryFee), "Combos", p.combos, "Pizzas", p.pizzas,
				"Products", p.products, "Coupons", p.coupons, "Codes", new JSONArray(p.codes));
		orders.add(order);
		cart.usedCodes.addAll(p.codes);
		return o("Code", 0, "OrderId", str(order, "OrderId"), "OrderNo", number, "StoreNo", str(store, "Code"), "Info", "");
	}

	/**
	 * Records the payment and submits the order. Codes: 1 unknown order, 2 already submitted, 3 cancelled
	 * (payment window over), 4 online payment not finished. Submitting again after a paid online payment
	 * answers 0.
	 */
	private JSONObject place(JSONObject order, JSONObject b) {
		boolean paid = b.optInt("OnlinePaymentStatus") == 1;
		int payMethod = b.optInt("PayMethod");
		int status = order == null ? 0 : order.optInt("Status");
		JSONObject fail = order == null ? fail(1, shop.msg("订单不存在", "No such order"))
				: status == CANCELLED ? fail(3, shop.msg("订单已超时取消", "The order was cancelled: its payment time ran out"))
				: status != UNSUBMITTED && !(paid && order.optInt("OnlinePaymentStatus") == 1)
						? fail(2, shop.msg("订单已提交", "The order has already been submitted"))
				: payMethod == 1 && !paid ? fail(4, shop.msg("订单尚未支付", "The order has not been paid")) : null;
		if (fail != null) {
			return fail;
		}
		if (status == UNSUBMITTED) {
			put(order, "PayMethod", payMethod);
			put(order, "OnlinePaymentStatus", paid ? 1 : 0);
			put(order, "PaymentAccount", str(b, "PaymentAccount"));
			put(order, "PaymentFinishedTime", paid ? str(b, "PaymentFinishedTime") : "");
			put(order, "Version", str(b, "Version"));
			setStatus(order, SUBMITTED);
		}
		return o("Code", 0, "Info", shop.msg("下单成功", "Your order has been placed"));
	}

	/** The payment service's notice (out_trade_no = OrderNumber, trade_status, total_fee): pays and submits the order. */
	private StubServer.Raw paymentNotice(java.util.Map<String, String> form) {
		JSONObject order = null;
		for (JSONObject each : orders) {
			if (str(each, "OrderNumber").equals(form.getOrDefault("out_trade_no", ""))) {
				order = expire(each);
			}
		}
		String status = form.getOrDefault("trade_status", "");
		String fee = form.getOrDefault("total_fee", "");
		boolean ok = order != null && order.optInt("Status") == UNSUBMITTED
				&& (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED"))
				&& (fee.isEmpty() || Math.abs(Double.parseDouble(fee) - order.optDouble("Amount")) < 0.005);
		if (ok) {
			put(order, "PayMethod", 1);
			put(order, "OnlinePaymentStatus", 1);
			put(order, "PaymentAccount", form.getOrDefault("seller_email", ""));
			put(order, "PaymentTransacationId", form.getOrDefault("trade_no", ""));
			put(order, "PaymentFinishedTime", shop.now().format(Shop.SECONDS));
			setStatus(order, SUBMITTED);
		}
		return new StubServer.Raw("text/plain; charset=utf-8", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}

	/** The lines of the user's latest submitted order, with new KeyIds and no coupons, to order again. */
	private JSONObject lastOrder(String userId) {
		JSONObject last = null;
		for (JSONObject order : mine(userId)) {
			int status = order.optInt("Status");
			if (status != UNSUBMITTED && status != CANCELLED) {
				last = order;
			}
		}
		if (last == null) {
			return new JSONObject();
		}
		JSONObject answer = new JSONObject();
		for (String key : new String[] { "Combos", "Pizzas", "Products" }) {
			JSONArray lines = new JSONArray();
			for (JSONObject line : objects(last.optJSONArray(key))) {
				JSONObject copy = o("KeyId", newId());
				for (String k : line.keySet()) {
					if (!k.equals("KeyId")) {
						put(copy, k, k.equals("OrderCouponItemSelections") ? new JSONArray() : line.opt(k));
					}
				}
				lines.put(copy);
			}
			put(answer, key, lines);
		}
		return answer;
	}

	private List<JSONObject> mine(String userId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject order : orders) {
			if (str(order, "UserId").equals(userId)) {
				list.add(expire(order));
			}
		}
		return list;
	}

	/** The user's orders that pass the filter, newest first, in the list form. */
	private JSONArray list(String userId, Predicate<JSONObject> filter) {
		JSONArray answer = new JSONArray();
		List<JSONObject> mine = mine(userId);
		for (int i = mine.size() - 1; i >= 0; i--) {
			JSONObject order = mine.get(i);
			if (filter.test(order)) {
				answer.put(o("OrderId", str(order, "OrderId"), "OrderNumber", str(order, "OrderNumber"),
						"OrderTime", str(order, "OrderTime"), "PostTime", str(order, "PostTime"), "Status", order.optInt("Status"),
						"Amount", order.optDouble("Amount"), "OnlinePaymentStatus", order.optInt("OnlinePaymentStatus"),
						"PayMethod", order.optInt("PayMethod")));
			}
		}
		return answer;
	}

	/** All the user's orders, newest first, ten a page; pages count from 1. */
	private JSONObject history(String userId, int page) {
		JSONArray all = list(userId, order -> true);
		JSONArray answer = new JSONArray();
		for (int i = (page - 1) * 10; i >= 0 && i < all.length() && i < page * 10; i++) {
			answer.put(all.opt(i));
		}
		return o("Orders", answer);
	}

	private JSONArray invoiceTitles(String userId) {
		List<String> titles = new ArrayList<>();
		List<JSONObject> mine = mine(userId);
		for (int i = mine.size() - 1; i >= 0; i--) {
			String title = str(mine.get(i), "InvoiceTitle");
			if (mine.get(i).optInt("InvoiceType") == 2 && !title.isEmpty() && !titles.contains(title)) {
				titles.add(title);
			}
		}
		return new JSONArray(titles);
	}

	private JSONObject detail(JSONObject order) {
		if (order == null) {
			throw StubServer.notFound("order");
		}
		JSONObject answer = new JSONObject();
		for (String key : new String[] { "OrderId", "OrderNumber", "PostTime", "OrderTime", "LastUpdatedTime", "DeliveryMethod",
				"DeliveryFee", "RecipientName", "RecipientPhone", "Comments", "Address", "Sku", "InvoiceType", "InvoiceTitle",
				"PayMethod", "OnlinePaymentStatus", "Status", "Amount", "ListAmount", "DiscountAmount", "StorePosCode", "StoreId",
				"CityId" }) {
			put(answer, key, order.opt(key));
		}
		JSONArray pizzas = items(order.optJSONArray("Pizzas")), products = items(order.optJSONArray("Products"));
		JSONArray combos = new JSONArray(), coupons = new JSONArray();
		for (JSONObject combo : objects(order.optJSONArray("Combos"))) {
			JSONArray comboPizzas = new JSONArray(), comboProducts = new JSONArray();
			for (JSONObject item : objects(combo.optJSONArray("ComboItems"))) {
				(item.optInt("ProductType") == 0 ? comboPizzas : comboProducts).put(o("Name", str(item, "Name"), "UnitPrice", 0, "Quantity", 1));
			}
			combos.put(o("Name", str(combo, "Name"), "Quantity", combo.optInt("Quantity"), "UnitPrice", combo.optDouble("SalesAmount"),
					"Pizzas", comboPizzas, "Products", comboProducts));
		}
		for (JSONObject coupon : objects(order.optJSONArray("Coupons"))) {
			coupons.put(o("Name", str(coupon, "Name")));
			for (JSONObject group : objects(coupon.optJSONArray("GroupItems"))) {
				JSONObject gift = group.has("CartPizza") ? group.optJSONObject("CartPizza") : group.optJSONObject("CartProduct");
				(group.has("CartPizza") ? pizzas : products).put(o("Name", str(gift, "Name"), "UnitPrice", 0, "Quantity", 1));
			}
		}
		boolean awaits = awaitsPayment(order);
		return put(put(put(put(put(answer, "RemainingSeconds", awaits ? remainingSeconds(order) : 0), "Pizzas", pizzas),
				"Products", products), "Comboes", combos), "Coupons", coupons);
	}

	/** Order lines as the detail shows them: name (a pizza's with size and crust), price charged, quantity. */
	private JSONArray items(JSONArray lines) {
		JSONArray answer = new JSONArray();
		for (JSONObject line : objects(lines)) {
			String name = str(line, "Name");
			if (line.has("SizeId")) {
				name += " (" + str(shop.get(str(line, "SizeId")), "Name") + shop.msg("寸 ", "-inch, ")
						+ shop.tr(shop.get(str(line, "CrustId")), "Name") + ")";
			}
			answer.put(o("Name", name, "UnitPrice", line.optDouble("SalesAmount"), "Quantity", line.optInt("Quantity")));
		}
		return answer;
	}

	private static JSONObject fail(int code, String info) {
		return o("Code", code, "Info", info);
	}

	/** Codes: 0 may pay, 1 unknown order, 2 not paid online, 3 paid already, 4 the payment time is over. */
	private JSONObject canRepay(JSONObject order) {
		JSONObject fail = order == null ? fail(1, shop.msg("订单不存在", "No such order"))
				: order.optInt("PayMethod") != 1 ? fail(2, shop.msg("该订单为货到付款", "This order is paid on delivery"))
				: order.optInt("OnlinePaymentStatus") == 1 ? fail(3, shop.msg("订单已支付", "This order has been paid"))
				: order.optInt("Status") == CANCELLED ? fail(4, shop.msg("订单支付已超时", "The payment time for this order is over")) : null;
		return fail == null ? o("Code", 0, "Info", "") : fail;
	}

	/**
	 * POST /Admin/Orders/{id}/NextStatus: the store moves a submitted order on and the user's push
	 * installations get a notification. Codes: 1 not submitted, 2 cancelled, 3 completed already.
	 */
	private JSONObject nextStatus(JSONObject order) {
		if (order == null) {
			throw StubServer.notFound("order");
		}
		int status = order.optInt("Status");
		if (status == UNSUBMITTED || status == CANCELLED || status == COMPLETED) {
			return o("Code", status == UNSUBMITTED ? 1 : status == CANCELLED ? 2 : 3, "Status", status);
		}
		int next = PROGRESS.get(PROGRESS.indexOf(status) + 1);
		setStatus(order, next);
		String name = "";
		for (JSONObject s : shop.list("OrderStatuses")) {
			if (s.optInt("Status") == next) {
				name = shop.tr(s, "Name");
			}
		}
		String text = shop.msg("您的订单 " + str(order, "OrderNumber") + "：" + name, "Your order " + str(order, "OrderNumber") + ": " + name);
		int sent = planet.notifyUser(str(order, "UserId"), text, str(order, "OrderId"));
		return o("Code", 0, "OrderId", str(order, "OrderId"), "Status", next, "Notified", sent);
	}
}
