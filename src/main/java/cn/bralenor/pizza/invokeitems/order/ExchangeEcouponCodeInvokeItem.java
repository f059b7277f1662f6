/*
 * Exchanges an e-coupon code. The code is posted as a one-field JSON object to
 * Orders/exchangecode, and the reply's Code, Message and Coupon object are read into an
 * ExchangeEcouponCodeResult for getOutPut.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.ExchangeEcouponCodeResult;
import cn.bralenor.pizza.utils.CheckOrderParser;

import org.json.JSONObject;

public class ExchangeEcouponCodeInvokeItem extends HttpInvokeItem
{
	public ExchangeEcouponCodeResult getOutPut()
	{
		return (ExchangeEcouponCodeResult) this.getResultObject();
	}

	public ExchangeEcouponCodeInvokeItem(String code)
	{
		this.setRelativeUrl("Orders/exchangecode");
		JsonWriter w = new JsonWriter();
		w.beginObject();
		w.name("code").value(code);
		w.endObject();
		this.setRequestBody(w.close());

		this.setMethod("POST");
	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);

		ExchangeEcouponCodeResult result = new ExchangeEcouponCodeResult();

		result.code = jsonObj.optInt("Code");
		result.message = jsonObj.optString("Message");
		// The coupon is parsed for every code except -1. For example, Code 0 with no Coupon key
		// hands null to optCoupon, while Code -1 leaves coupon unset.
		if (result.code != -1)
		{
			result.coupon = CheckOrderParser.optCoupon(jsonObj.optJSONObject("Coupon"));
		}

		return result;
	}
}
