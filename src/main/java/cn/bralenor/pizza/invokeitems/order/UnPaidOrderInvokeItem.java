/*
 * Lists a user's unpaid orders. It sends a POST to Users/{userId}/UnPaidOrders without setting a
 * request body, parses the reply as a top-level JSON array and maps each element through optOrders
 * and optOrder into Order summaries.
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

public class UnPaidOrderInvokeItem extends HttpInvokeItem
{
	public ArrayList<Order> getOutPut()
	{
		return (ArrayList<Order>) this.getResultObject();
	}

	public UnPaidOrderInvokeItem(Guid userId)
	{
		this.setRelativeUrl(UrlUtility.format("Users/{0}/UnPaidOrders", userId));
		this.setMethod("POST");
	}

	@Override
	protected ArrayList<Order> deserializeResult(String responseContent) throws Exception
	{
		JSONArray array = new JSONArray(responseContent);
		return optOrders(array);
	}

	private ArrayList<Order> optOrders(JSONArray array)
	{
		ArrayList<Order> orders = new ArrayList<Order>();

		// A null array gives an empty list, so callers get a list rather than null from this path.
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
		// Only six summary fields are read. Unlike the order-track and history parsers,
		// OnlinePaymentStatus and PayMethod keep their Order defaults, and a missing Amount
		// becomes NaN.
		Order order = new Order();

		order.id = JsonUtility.optGuid(jsonObj, "OrderId");
		order.num = StringParser.optString(jsonObj, "OrderNumber");
		order.orderTime = StringParser.optString(jsonObj, "OrderTime");
		order.postTime = StringParser.optString(jsonObj, "PostTime");
		order.status = jsonObj.optInt("Status");
		order.amount = jsonObj.optDouble("Amount");

		return order;
	}
}
