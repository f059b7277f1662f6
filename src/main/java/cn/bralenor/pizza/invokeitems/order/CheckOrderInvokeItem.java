/*
 * Sends the cart to Orders/CheckOrder to be checked and rebuilds the server's view of the order
 * from the reply. The constructor posts the cart's check JSON. After the base class runs the
 * request, deserializeResult parses the body, and optCheckOrderResult fills a CheckOrderResult
 * with amounts, a notice and the item lists. CartParser and CheckOrderParser do the list parsing.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.entity.CheckOrderResult;
import cn.bralenor.pizza.utils.CartParser;
import cn.bralenor.pizza.utils.CheckOrderParser;
import cn.bralenor.pizza.utils.StringParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOrderInvokeItem extends HttpInvokeItem
{
	public CheckOrderResult getOutPut()
	{
		return (CheckOrderResult) this.getResultObject();
	}

	public CheckOrderInvokeItem(Cart cart)
	{
		this.setRelativeUrl("Orders/CheckOrder");
		this.setMethod("POST");

		String requestBody = cart.toCheckJson();
		this.setRequestBody(requestBody);
	}

	@Override
	protected Object deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);
		return optCheckOrderResult(jsonObj);
	}

	/**
	 * Each amount falls back to 0 when it is absent or not numeric, so a bare {} reply yields
	 * all-zero amounts and no lists set here.
	 */
	private CheckOrderResult optCheckOrderResult(JSONObject jsonObj)
	{
		CheckOrderResult result = new CheckOrderResult();

		result.listAmount = jsonObj.optDouble("ListAmount", 0);
		result.deliveryFee = jsonObj.optDouble("DeliveryFee", 0);
		result.discountAmount = jsonObj.optDouble("DiscountAmount", 0);
		result.allAmount = jsonObj.optDouble("AllAmount", 0);
		result.notice = StringParser.optString(jsonObj, "Notice"); // 端末使用的提示信息

		// A list field is assigned only when its key is present; if the key holds something other
		// than an array, optJSONArray passes null to the parser.
		if (jsonObj.has("Products"))
		{
			JSONArray array = jsonObj.optJSONArray("Products");
			result.products = CartParser.optProducts(array);
		}

		if (jsonObj.has("Pizzas"))
		{
			JSONArray array = jsonObj.optJSONArray("Pizzas");
			result.pizzas = CartParser.optPizzas(array);
		}

		if (jsonObj.has("Combos"))
		{
			JSONArray array = jsonObj.optJSONArray("Combos");
			result.combos = CartParser.optCombos(array);
		}

		if (jsonObj.has("Coupons"))
		{
			JSONArray array = jsonObj.optJSONArray("Coupons");
			result.coupons = CheckOrderParser.optCoupons(array);
		}

		if (jsonObj.has("DeletedItems"))
		{
			JSONArray array = jsonObj.optJSONArray("DeletedItems");
			result.deletedItems = CheckOrderParser.optDeletedItems(array);
		}

		return result;
	}
}
