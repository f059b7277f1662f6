/*
 * Fetches the coupon list for a language with a GET and turns the JSON array reply into Coupon
 * objects. deserializeResult walks the array and optCoupon maps each element. getOutPut then casts
 * the stored result back to that list, so it only has meaning after the request has completed.
 */
package cn.bralenor.pizza.invokeitems.promotions;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.utils.StringParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponsInvokeItem extends HttpInvokeItem {

	// 返回优惠券列表
	public ArrayList<Coupon> getOutPut() {
		return (ArrayList<Coupon>) this.getResultObject();
	}

	public CouponsInvokeItem(int languageCode) {
		this.setRelativeUrl("Coupons/" + languageCode);
		this.setMethod("GET");
	}

	@Override
	protected ArrayList<Coupon> deserializeResult(String text) throws Exception {
		// An empty array reply gives an empty list rather than null, and the order of the elements
		// is kept.
		ArrayList<Coupon> couponList = new ArrayList<Coupon>();
		JSONArray array = new JSONArray(text);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				Coupon coupon = optCoupon(object);
				couponList.add(coupon);
			}
		}
		return couponList;
	}

	/**
	 * Id is read as a Guid and the strings go through StringParser; optInt leaves listAmount at 0
	 * when "Price" is missing or not numeric.
	 */
	private Coupon optCoupon(JSONObject object) {
		Coupon coupon = new Coupon();
		coupon.id = JsonUtility.optGuid(object, "Id");
		coupon.name = StringParser.optString(object, "Name");
		coupon.imageUrl = StringParser.optString(object, "ImageURL");
		coupon.listAmount = object.optInt("Price");
		coupon.description = StringParser.optString(object, "Description");
		return coupon;
	}
}
