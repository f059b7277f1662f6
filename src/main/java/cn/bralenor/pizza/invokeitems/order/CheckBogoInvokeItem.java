/*
 * Posts the cart's check JSON to Orders/CheckBogo and turns the reply into a Result with success,
 * closed and message fields, which getOutPut returns after the base class has run
 * deserializeResult.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class CheckBogoInvokeItem extends HttpInvokeItem
{
	public class Result
	{
		public boolean succeed;
		public boolean isClosed;
		public String message;
	}

	public Result getOutPut()
	{
		return (Result) this.getResultObject();
	}

	public CheckBogoInvokeItem(Cart cart)
	{
		this.setRelativeUrl("Orders/CheckBogo");
		this.setMethod("POST");

		String requestBody = cart.toCheckJson();
		this.setRequestBody(requestBody);

	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);

		Result result = new Result();

		// optBoolean gives false for absent or non-boolean values, so a reply without these keys
		// reads as not succeeded and not closed.
		result.succeed = jsonObj.optBoolean("Succeed");
		result.isClosed = jsonObj.optBoolean("IsClosed");
		result.message = StringParser.optString(jsonObj, "Message");

		return result;
	}
}
