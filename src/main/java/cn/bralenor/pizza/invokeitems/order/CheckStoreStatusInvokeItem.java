/*
 * Checks a store's status for a given order time. The constructor writes StoreId and OrderTime
 * into a JSON body posted to Orders/CheckStoreStatus, and deserializeResult reads Succeed,
 * IsClosed and Message into the Result returned by getOutPut.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONObject;

public class CheckStoreStatusInvokeItem extends HttpInvokeItem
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

	public CheckStoreStatusInvokeItem(Guid storeId,String orderTime)
	{
		this.setRelativeUrl("Orders/CheckStoreStatus");
		this.setMethod("POST");

		JsonWriter w = new JsonWriter();
		w.beginObject();
		// The Guid is handed to the writer as is, so its JSON form is whatever JsonWriter produces
		// for a Guid value.
		w.name("StoreId").value(storeId);
		w.name("OrderTime").value(orderTime);
		w.endObject();

		String requestBody = w.close();
		this.setRequestBody(requestBody);
	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);

		Result result = new Result();

		result.succeed = jsonObj.optBoolean("Succeed");
		result.isClosed = jsonObj.optBoolean("IsClosed");
		result.message = StringParser.optString(jsonObj, "Message");

		return result;
	}
}
