/*
 * Builds Coupon and CouponGroup entities, plus a list of deleted item ids, from order JSON.
 * optCoupons walks a coupon array, optCoupon reads one coupon and its GroupItems through
 * optGroupItems, and optCouponGroup attaches a cart pizza or product by calling back into
 * CartParser. Absent arrays give empty lists, and nothing is kept between calls.
 */
package cn.bralenor.pizza.utils;

import android.common.Guid;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.entity.CouponGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOrderParser {

	public static ArrayList<Coupon> optCoupons(JSONArray jcoupons) {
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		if (jcoupons != null) {
			for (int i = 0; i < jcoupons.length(); i++) {
				JSONObject jcoupon = jcoupons.optJSONObject(i);
				coupons.add(optCoupon(jcoupon));
			}
			return coupons;
		} else {
			return coupons;
		}
	}
	/**
	 * Each element is read with optString and passed to Guid.parse; ids stay in array order and
	 * duplicates are kept.
	 */
	public static ArrayList<Guid> optDeletedItems(JSONArray jdeleteditems) {
		ArrayList<Guid> deleteditems = new ArrayList<Guid>();
		if (jdeleteditems != null) {
			for (int i = 0; i < jdeleteditems.length(); i++) {
				Guid item = Guid.parse(jdeleteditems.optString(i));
				deleteditems.add(item);
			}
			return deleteditems;
		} else {
			return deleteditems;
		}
	}

	public static Coupon optCoupon(JSONObject jcoupon) {
		Coupon coupon = new Coupon();

		coupon.id = JsonUtility.optGuid(jcoupon, "CouponId");
		coupon.keyId = JsonUtility.optGuid(jcoupon, "KeyId");
		coupon.name = StringParser.optString(jcoupon, "Name");
		coupon.imageUrl = StringParser.optString(jcoupon, "ImageUrl");
		coupon.description = StringParser.optString(jcoupon, "Description");
		coupon.listAmount = jcoupon.optDouble("ListAmount", 0d);
		coupon.salesAmount = jcoupon.optDouble("SalesAmount", 0d);

		coupon.groupItems = optGroupItems(jcoupon.optJSONArray("GroupItems"));

		// CouponId is read twice, as a Guid into id and as the raw string into couponid;
		// org.json's optString gives an empty string when the key is absent.
		coupon.code = StringParser.optString(jcoupon, "Code");
		coupon.type = jcoupon.optInt("Type");
		coupon.couponid = jcoupon.optString("CouponId");
		return coupon;
	}

	public static ArrayList<CouponGroup> optGroupItems(JSONArray jgroupItems) {
		ArrayList<CouponGroup> items = new ArrayList<CouponGroup>();
		if (jgroupItems != null) {
			for (int i = 0; i < jgroupItems.length(); i++) {
				JSONObject jItem = jgroupItems.optJSONObject(i);
				items.add(optCouponGroup(jItem));
			}
			return items;
		} else {
			return items;
		}
	}

	public static CouponGroup optCouponGroup(JSONObject jItem) {
		CouponGroup item = new CouponGroup();
		item.adjustPriceMethod = jItem.optInt("AdjustPriceMethod");
		// AdjustPriceValue is read with optInt, so a fractional value is truncated, e.g. 8.5
		// becomes 8.
		item.adjustPriceValue = jItem.optInt("AdjustPriceValue");
		// A CartPizza or CartProduct object is only parsed when it exists and carries a non-empty
		// PizzaId or ProductId; otherwise cartPizza or cartProduct keeps whatever CouponGroup sets
		// it to.
		JSONObject jPizza = jItem.optJSONObject("CartPizza");
		if (jPizza != null
				&& !Guid
						.isNullOrEmpty(JsonUtility.optGuid(jPizza, "PizzaId"))) {
			item.cartPizza = CartParser.optPizza(jPizza);
		}
		JSONObject jFood = jItem.optJSONObject("CartProduct");
		if (jFood != null
				&& !Guid.isNullOrEmpty(JsonUtility
						.optGuid(jFood, "ProductId"))) {
			item.cartProduct = CartParser.optFood(jFood);
		}
		item.itemGroup = jItem.optInt("ItemGroup");
		item.itemSeq = jItem.optInt("ItemSeq");
		item.productAddPrice = jItem.optDouble("ProductAddPrice", 0);
		item.productCategoryAddPrice = jItem.optDouble("ProductCategoryAddPrice", 0);
		item.originalPrice = jItem.optDouble("OriginalPrice", 0);
		return item;
	}

}
