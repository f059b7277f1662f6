/*
 * Asks the server to check the cart's amount. The constructor posts the cart's check-amount JSON
 * to Orders/CheckAmount. The base class runs the request and hands the reply text to
 * deserializeResult, and callers then read the parsed Result through getOutPut.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class CheckAmountInvokeItem extends HttpInvokeItem
{
	/**
	 * If Succeed or NeedConfirm is missing, its flag stays false, because optBoolean falls back to
	 * false.
	 */
	public class Result
	{
		public boolean succeed;
		public String message;
		public boolean needConfirm;
	}

	public Result getOutPut()
	{
		return (Result) this.getResultObject();
	}

	public CheckAmountInvokeItem(Cart cart)
	{
		this.setRelativeUrl("Orders/CheckAmount");
		this.setMethod("POST");

		String requestBody = cart.toCheckAmountJson();
		this.setRequestBody(requestBody);
	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);

		Result result = new Result();

		result.succeed = jsonObj.optBoolean("Succeed");
		result.message = StringParser.optString(jsonObj, "Message");
		result.needConfirm = jsonObj.optBoolean("NeedConfirm");

		return result;
	}
}
