/*
 * Pages through a user's order history. The constructor puts the page number into
 * Orders/{userId}/HistoryOrder/{pageNum}. deserializeResult expects a JSON object whose Orders
 * array optOrders and optOrder map into Order summaries, with the same fields MyOrdersInvokeItem
 * reads.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Order;
import cn.bralenor.pizza.utils.StringParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistoryInvokeItem extends HttpInvokeItem
{
	public ArrayList<Order> getOutPut()
	{
		return (ArrayList<Order>) this.getResultObject();
	}

	public OrderHistoryInvokeItem(Guid userId, int pageNum)
	{
		// pageNum goes in unchanged as the final path segment, so 2 gives .../HistoryOrder/2.
		this.setRelativeUrl(UrlUtility.format("Orders/{0}/HistoryOrder/{1}", userId, pageNum));
		this.setMethod("GET");
	}

	@Override
	protected ArrayList<Order> deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);
		// Unlike the order-track reply, this list sits under an Orders key; an absent or non-array
		// value yields an empty list instead of null.
		JSONArray array = jsonObj.optJSONArray("Orders");

		if (array != null)
		{
			return optOrders(array);
		}
		else
		{
			return new ArrayList<Order>();
		}
	}

	private ArrayList<Order> optOrders(JSONArray array)
	{
		ArrayList<Order> orders = new ArrayList<Order>();

		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject jsonObj = array.optJSONObject(i);
				Order order = optOrder(jsonObj);
				orders.add(order);
			}
		}

		return orders;
	}

	private Order optOrder(JSONObject jsonObj)
	{
		Order order = new Order();

		order.id = JsonUtility.optGuid(jsonObj, "OrderId");
		order.num = StringParser.optString(jsonObj, "OrderNumber");
		order.orderTime = StringParser.optString(jsonObj, "OrderTime");
		order.postTime = StringParser.optString(jsonObj, "PostTime");
		order.status = jsonObj.optInt("Status");
		// A missing Amount becomes NaN, while missing Status, OnlinePaymentStatus and PayMethod
		// become 0.
		order.amount = jsonObj.optDouble("Amount");
		order.onlinePaymentStatus = jsonObj.optInt("OnlinePaymentStatus"); // 在线支付状态
		order.payMethod = jsonObj.optInt("PayMethod"); // 支付方式
		return order;
	}
}
