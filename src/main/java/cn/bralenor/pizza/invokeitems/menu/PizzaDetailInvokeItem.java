/*
 * Fetches the full detail of one pizza in a chosen language with a GET and parses the JSON object
 * reply through PizzaDetailParser.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Pizza;
import cn.bralenor.pizza.utils.PizzaDetailParser;

import org.json.JSONObject;

public class PizzaDetailInvokeItem extends HttpInvokeItem {
    public PizzaDetailInvokeItem(Guid pizzaId, int languageCode) {
        // Both values become path segments; for example, language code 1 gives pizzas/<pizzaId>/1.
        String relativeUrl = UrlUtility.format("pizzas/{0}/{1}", pizzaId, languageCode);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("GET");
    }

    @Override
    protected Pizza deserializeResult(String resultJson) throws Exception {
        JSONObject json = new JSONObject(resultJson);
        return PizzaDetailParser.optPizzaDetail(json);
    }

    public Pizza getOutPut() {
        return (Pizza)this.getResultObject();
    }
}
