/*
 * Fetches the list of pizza sizes for a language with a GET and parses the array reply with the
 * size parser of PizzaDetailParser.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.PizzaSize;
import cn.bralenor.pizza.utils.PizzaDetailParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class PizzaSizeInvokeItem extends HttpInvokeItem {
    public PizzaSizeInvokeItem(int languageCode) {
        // The code fills {0}, so language code 1 gives PizzaSizes/1.
        String relativeUrl = UrlUtility.format("PizzaSizes/{0}", languageCode);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("GET");
    }

    @Override
    protected ArrayList<PizzaSize> deserializeResult(String resultJson) throws Exception {
        JSONArray array = new JSONArray(resultJson);
        // Sizes go through the same helper the pizza detail parser uses, so a list entry and a
        // detail entry come out in one form.
        return PizzaDetailParser.optPizzaDetailSizes(array);
    }

    public ArrayList<PizzaSize> getOutPut() {
        return (ArrayList<PizzaSize>)this.getResultObject();
    }
}
