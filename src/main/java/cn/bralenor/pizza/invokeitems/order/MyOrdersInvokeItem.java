/*
 * Lists a user's orders from the last given number of days. The constructor builds
 * Orders/{userId}/OrderTrack/{minusday}, and deserializeResult parses the reply as a top-level
 * JSON array. optOrders then maps each element through optOrder into an Order summary.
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

public class MyOrdersInvokeItem extends HttpInvokeItem
{
	public ArrayList<Order> getOutPut()
	{
		return (ArrayList<Order>) this.getResultObject();
	}

    /**
     * 获取用户订单列表
     * @param userId 用户ID
     * @param minusday 近几天的订单
     */
	public MyOrdersInvokeItem(Guid userId, int minusday)
	{
		// For example, a minusday of 7 becomes the final path segment, giving .../OrderTrack/7.
		this.setRelativeUrl(UrlUtility.format("Orders/{0}/OrderTrack/{1}", userId, minusday));
		this.setMethod("GET");
	}

	@Override
	protected ArrayList<Order> deserializeResult(String responseContent) throws Exception
	{
		JSONArray array = new JSONArray(responseContent);
		return optOrders(array);
	}

	/**
	 * Returns an empty list rather than null when the array is null, and keeps the server's
	 * element order.
	 */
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
		// With no default given, optDouble yields NaN for a missing or non-numeric Amount, while
		// the optInt fields fall back to 0.
		order.amount = jsonObj.optDouble("Amount");
		order.onlinePaymentStatus = jsonObj.optInt("OnlinePaymentStatus"); // 在线支付状态
		order.payMethod = jsonObj.optInt("PayMethod"); // 支付方式
		
		return order;
	}
}
