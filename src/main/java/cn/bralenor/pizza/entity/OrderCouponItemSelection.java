/*
 * Wraps a Coupon together with the order's choices about it: whether it is selected, whether it
 * needs a code, the code itself, and an override flag. toJson writes all of this as one JSON
 * object into a JsonWriter supplied by the caller. Pizza.toJson calls toJson once for each
 * selection inside its OrderCouponItemSelections array.
 */
package cn.bralenor.pizza.entity;

import android.common.json.JsonWriter;

import java.io.Serializable;

public class OrderCouponItemSelection implements Serializable {

	public Coupon coupon;

	public boolean isSelected;

	public boolean needCode;

	public String code;

	public boolean overRide;
	
	public void toJson(JsonWriter writer) {
		writer.beginObject();
		writer.name("CouponId").value(coupon.id);
		writer.name("KeyId").value(coupon.keyId);
		writer.name("Name").value(coupon.name);
		writer.name("ImageUrl").value(coupon.imageUrl);
		writer.name("Description").value(coupon.description);
		writer.name("ListAmount").value(coupon.listAmount);
		writer.name("SalesAmount").value(coupon.salesAmount);
		writer.name("GroupItems");
		writer.beginArray();
		for(CouponGroup item : coupon.groupItems){
			item.toJson(writer);
		}
		writer.endArray();
		writer.name("OverRide").value(overRide);
		writer.name("IsSelected").value(isSelected);
		writer.name("NeedCode").value(needCode);
		// Code is written only when needCode is true. A code that is set while needCode is false
		// never reaches the JSON.
		if (needCode) {
			writer.name("Code").value(code);
		}
		writer.endObject();
	}
	
	/**
	 * Writes the same keys in the same order as toJson. Both methods need a non-null coupon with a
	 * non-null groupItems list, or they throw.
	 */
	public void toPostCouponJson(JsonWriter writer){
		writer.beginObject();
		writer.name("CouponId").value(coupon.id);
		writer.name("KeyId").value(coupon.keyId);
		writer.name("Name").value(coupon.name);
		writer.name("ImageUrl").value(coupon.imageUrl);
		writer.name("Description").value(coupon.description);
		writer.name("ListAmount").value(coupon.listAmount);
		writer.name("SalesAmount").value(coupon.salesAmount);
		writer.name("GroupItems");
		writer.beginArray();
		for(CouponGroup couponGroup : coupon.groupItems){
			couponGroup.toJson(writer);
		}
		writer.endArray();
		writer.name("OverRide").value(overRide);
		writer.name("IsSelected").value(isSelected);
		writer.name("NeedCode").value(needCode);
		if (needCode) {
			writer.name("Code").value(code);
		}
		writer.endObject();
	}
}
