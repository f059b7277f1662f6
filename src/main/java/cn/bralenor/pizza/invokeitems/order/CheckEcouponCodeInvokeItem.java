/*
 * Checks an e-coupon code. The constructor wraps the code in a one-field JSON object posted to
 * Orders/checkcode, and deserializeResult reads the reply's Code and Message into a
 * CheckEcouponCodeResult for getOutPut.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.CheckEcouponCodeResult;

import org.json.JSONObject;

public class CheckEcouponCodeInvokeItem extends HttpInvokeItem
{
	public CheckEcouponCodeResult getOutPut()
	{
		return (CheckEcouponCodeResult) this.getResultObject();
	}

	public CheckEcouponCodeInvokeItem(String code)
	{
		this.setRelativeUrl("Orders/checkcode");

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

		CheckEcouponCodeResult result = new CheckEcouponCodeResult();

		// A missing Code becomes 0 and a missing Message becomes an empty string, following the
		// optInt and optString defaults.
		result.code = jsonObj.optInt("Code");
		result.message = jsonObj.optString("Message");

		return result;
	}
}
