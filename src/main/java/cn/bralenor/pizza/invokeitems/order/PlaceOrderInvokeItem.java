/*
 * Reports payment details for an existing order. The order id goes both into the path
 * Orders/{userId}/PlaceOrder/{orderId} and into the JSON body. The body also carries payment
 * status, account, finish time, transaction id, pay method and version from the UpdateOrderEntity,
 * and the reply's Code and Info come back in a Result.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.UpdateOrderEntity;

import org.json.JSONObject;

public class PlaceOrderInvokeItem extends HttpInvokeItem
{
	public class Result
	{
		public int code;
		public String info;
	}

	public Result getOutput()
	{
		return (Result) this.getResultObject();
	}

	public PlaceOrderInvokeItem(Guid userId, String orderId, UpdateOrderEntity body)
	{
		this.setRelativeUrl(UrlUtility.format("Orders/{0}/PlaceOrder/{1}", userId, orderId));
		this.setMethod("POST");
		JsonWriter w = new JsonWriter();
		w.beginObject();
		w.name("OrderId").value(orderId);
		w.name("OnlinePaymentStatus").value(body.getOnlinePaymentStatus());
		w.name("PaymentAccount").value(body.getPaymentAccout());
		w.name("PaymentFinishedTime").value(body.getPaymentFinishTime());
		// Key names are sent exactly as written here, for example PaymentTransacationId, so
		// renaming one changes what the server receives.
		w.name("PaymentTransacationId").value(body.getPaymenttransactionid());
		w.name("PayMethod").value(body.getPayMethod());
		w.name("Version").value(body.getVersion());
		w.endObject();
		setRequestBody(w.close());

	}

	@Override
	protected Result deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);
		Result result = new Result();
		result.code = jsonObj.optInt("Code");
		result.info = jsonObj.optString("Info");

		return result;
	}
}
