/*
 * Fetches a user's latest order with a GET and rebuilds it as a new Cart that holds only its
 * combos, pizzas and products, each list parsed by CartParser.
 */
package cn.bralenor.pizza.invokeitems.order;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Cart;
import cn.bralenor.pizza.utils.CartParser;

import org.json.JSONObject;

public class LastOrderInvokeItem extends HttpInvokeItem
{
	public Cart getOutPut()
	{
		return (Cart) this.getResultObject();
	}

	public LastOrderInvokeItem(Guid userId)
	{
		this.setRelativeUrl(UrlUtility.format("users/{0}/LastestOrder", userId));
		this.setMethod("GET");
	}

	@Override
	protected Cart deserializeResult(String responseContent) throws Exception
	{
		JSONObject jsonObj = new JSONObject(responseContent);

		Cart result = new Cart();

		// optJSONArray returns null for an absent or non-array key, so a missing list reaches the
		// parser as null.
		result.combos = CartParser.optCombos(jsonObj.optJSONArray("Combos"));
		result.pizzas = CartParser.optPizzas(jsonObj.optJSONArray("Pizzas"));
		result.products = CartParser.optProducts(jsonObj.optJSONArray("Products"));

		return result;
	}
}
