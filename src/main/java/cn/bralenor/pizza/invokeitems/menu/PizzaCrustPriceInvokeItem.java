/*
 * Downloads the extra price each crust costs at each pizza size with a GET, and turns every array
 * element into a PizzaItemCrust holding the crust id, size id and added price. The parsing is done
 * here by optPizzaItemCrust rather than by a shared parser.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.PizzaItemCrust;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PizzaCrustPriceInvokeItem extends HttpInvokeItem {
    public PizzaCrustPriceInvokeItem() {
        this.setRelativeUrl("PizzaCrustPrices");
        this.setMethod("GET");
    }

    @Override
    protected ArrayList<PizzaItemCrust> deserializeResult(String resultJson) throws Exception {
        JSONArray array = new JSONArray(resultJson);
        ArrayList<PizzaItemCrust> items = new ArrayList<PizzaItemCrust>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // Each element must be a JSON object, since a non-object yields null here and
                // optPizzaItemCrust reads fields from it.
                JSONObject json = array.optJSONObject(i);
                PizzaItemCrust item = this.optPizzaItemCrust(json);
                items.add(item);
            }
        }
        return items;
    }

    public ArrayList<PizzaItemCrust> getOutPut() {
        return (ArrayList<PizzaItemCrust>)this.getResultObject();
    }

    /**
     * One entry is one crust and size pair; optDouble gives NaN when AddPrice is missing, and any
     * sum that includes it becomes NaN as well.
     */
    private PizzaItemCrust optPizzaItemCrust(JSONObject json) {
        PizzaItemCrust item = new PizzaItemCrust();
        item.id = JsonUtility.optGuid(json, "PizzaCrustId");
        item.sizeId = JsonUtility.optGuid(json, "PizzaSizeId");
        item.addPrice = json.optDouble("AddPrice");
        return item;
    }
}
