/*
 * Fetches the topping list for a language with a GET and parses the array reply through
 * PizzaDetailParser into Topping objects.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Topping;
import cn.bralenor.pizza.utils.PizzaDetailParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ToppingsInvokeItem extends HttpInvokeItem {
    public ToppingsInvokeItem(int languageCode) {
        // The path prefix is lowercase pizzaToppings, while the price list uses
        // PizzaToppingPrices; language code 2 gives pizzaToppings/2.
        String relativeUrl = UrlUtility.format("pizzaToppings/{0}", languageCode);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("GET");
    }

    @Override
    protected ArrayList<Topping> deserializeResult(String resultJson) throws Exception {
        JSONArray array = new JSONArray(resultJson);
        // The JSONArray constructor throws on a reply that is not an array, before the parser is
        // reached.
        return PizzaDetailParser.optPizzaDetailToppings(array);
    }

    public ArrayList<Topping> getOutPut() {
        return (ArrayList<Topping>)this.getResultObject();
    }
}
