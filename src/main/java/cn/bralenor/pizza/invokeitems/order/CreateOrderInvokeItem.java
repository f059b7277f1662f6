/*
 * Creates an order for a user by posting one JSON object to Orders/{userId}/CreateOrder. That
 * object merges the cart's fields, the earlier check result's fields and the chosen pay method.
 * The reply becomes a Result carrying the outcome code and the new order's id, number and store
 * number.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CheckOrderResult;

import org.json.JSONObject;

public class CreateOrderInvokeItem extends HttpInvokeItem
{
	public class Result
	{
		public int code;
		public String orderId;
		public String orderNo;
		public String storeNo;
		public String info;
	}

	public Result getOutput()
	{
		return (Result) this.getResultObject();
	}

	public CreateOrderInvokeItem(Guid userId, CheckOrderResult checkOrderResult, Cart cart, int payMethod)
	{
		this.setRelativeUrl(UrlUtility.format("Orders/{0}/CreateOrder", userId));
		this.setMethod("POST");

		JsonWriter w = new JsonWriter();
		w.beginObject();
		// Both fragments are written inside the object opened above, before PayMethod and the
		// closing endObject, so this order of calls must be kept.
		cart.addPostFragmentJson(w);
		checkOrderResult.addPostFragmentJson(w);
		w.name("PayMethod").value(payMethod);
		w.endObject();

		String requestBody = w.close();
		setRequestBody(requestBody);
	}

	@Override
	protected Result deserializeResult(String responseContent) throws Exception
	{
		Result result = new Result();
		JSONObject jsonObj = new JSONObject(responseContent);
		result.code = jsonObj.optInt("Code");
		result.orderId = jsonObj.optString("OrderId");
		result.orderNo = jsonObj.optString("OrderNo");
		result.storeNo = jsonObj.optString("StoreNo");
		// Info is read only for a non-zero code, so a code of 0 leaves info null.
		if (result.code != 0)
		{
			result.info = jsonObj.optString("Info");
		}
		return result;
	}

}
