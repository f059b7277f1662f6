/*
 * Fetches the home page promotion images for a language and maps each JSON element into a Coupon,
 * so banner entries reuse the coupon type. The constructor sets the GET URL and deserializeResult
 * walks the array through optCoupon. getOutPut returns the cast list once the request has
 * finished.
 */
package cn.bralenor.pizza.invokeitems.promotions;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Coupon;
import cn.bralenor.pizza.utils.StringParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageImagesInvokeItem extends HttpInvokeItem {

	public ArrayList<Coupon> getOutPut() {
		return (ArrayList<Coupon>) this.getResultObject();
	}

	public HomepageImagesInvokeItem(int languageCode) {
		this.setRelativeUrl("HomepageAppImages/" + languageCode);
		this.setMethod("GET");
	}

	@Override
	protected ArrayList<Coupon> deserializeResult(String text) throws Exception {
		ArrayList<Coupon> homepageList = new ArrayList<Coupon>();
		JSONArray array = new JSONArray(text);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				Coupon coupon = optCoupon(object);
				homepageList.add(coupon);
			}
		}
		return homepageList;
	}

	/**
	 * Differs from the coupon list mapping: the entry's own "Id" goes to keyId and "CouponId" goes
	 * to id. The description comes from "CouponDescription", and AppOpenTarget and OpenUrl are
	 * also read. AppOpenTarget falls back to 0 when absent, and OpenUrl is read with
	 * JSONObject.optString directly rather than StringParser.
	 */
	private Coupon optCoupon(JSONObject object) {
		Coupon coupon = new Coupon();
		coupon.keyId = JsonUtility.optGuid(object, "Id");
		coupon.id = JsonUtility.optGuid(object, "CouponId");
		coupon.name = StringParser.optString(object, "Name");
		coupon.imageUrl = StringParser.optString(object, "ImageURL");
		coupon.listAmount = object.optInt("Price");
		coupon.description = StringParser.optString(object, "CouponDescription");
		coupon.appOpenTarget = object.optInt("AppOpenTarget");
		coupon.openUrl = object.optString("OpenUrl");
		return coupon;
	}
}
