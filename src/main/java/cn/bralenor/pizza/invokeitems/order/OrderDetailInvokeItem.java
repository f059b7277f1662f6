/*
 * Fetches one order by id with a GET on Orders/{orderId} and returns, through getOutPut, the Order
 * that OrderParser.optOrder builds from the reply.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.utils.OrderParser;

import org.json.JSONObject;

public class OrderDetailInvokeItem extends HttpInvokeItem
{
	public Order getOutPut()
	{
		return (Order) this.getResultObject();
	}

	public OrderDetailInvokeItem(Guid orderId)
	{
		this.setRelativeUrl(UrlUtility.format("Orders/{0}", orderId));
		this.setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		// A reply that is not a JSON object makes this constructor throw, and the exception
		// propagates out of deserializeResult.
		JSONObject jsonObj = new JSONObject(responseContent);
		return OrderParser.optOrder(jsonObj);
	}
}
