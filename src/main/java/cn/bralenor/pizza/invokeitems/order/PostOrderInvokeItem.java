/*
 * Places an order in one request. The cart and the earlier check result each write their fields
 * into a single JSON object posted to Orders/{userId}/PlaceOrder, and the reply's Code and Info
 * are read into a Result.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class PostOrderInvokeItem extends HttpInvokeItem
{
	public class Result
	{
		public int code;
		public String returnInfo;
	}

	public Result getOutPut()
	{
		return (Result) this.getResultObject();
	}

	public PostOrderInvokeItem(Guid userId, Cart cart, CheckOrderResult checkOrderResult)
	{
		this.setRelativeUrl(UrlUtility.format("Orders/{0}/PlaceOrder", userId));
		this.setMethod("POST");

		// Stores the user id on the caller's Cart before its fragment is written, so the change
		// stays on that cart after construction.
		cart.userId = userId;

		JsonWriter w = new JsonWriter();
		w.beginObject();
		cart.addPostFragmentJson(w);
		checkOrderResult.addPostFragmentJson(w);
		w.endObject();

		String requestBody = w.close();
		this.setRequestBody(requestBody);
	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);

		Result result = new Result();

		result.code = jsonObj.optInt("Code");
		result.returnInfo = StringParser.optString(jsonObj, "Info");

		return result;
	}
}
