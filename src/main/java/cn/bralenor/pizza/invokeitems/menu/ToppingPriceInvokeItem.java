/*
 * Downloads the extra price of each topping at each pizza size with a GET, and maps every array
 * element to a Topping that holds only the topping id, size id and added price. The same Topping
 * type is filled elsewhere by ToppingsInvokeItem with the data of the language-specific list.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import cn.bralenor.pizza.entity.Topping;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToppingPriceInvokeItem extends HttpInvokeItem {
    public ToppingPriceInvokeItem() {
        this.setRelativeUrl("PizzaToppingPrices");
        this.setMethod("GET");
    }

    @Override
    protected ArrayList<Topping> deserializeResult(String resultJson) throws Exception {
        JSONArray array = new JSONArray(resultJson);
        ArrayList<Topping> items = new ArrayList<Topping>();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // Every element must be an object, since a non-object element comes back as null
                // and optTopping reads it.
                JSONObject json = array.optJSONObject(i);
                Topping item = this.optTopping(json);
                items.add(item);
            }
        }
        return items;
    }

    public ArrayList<Topping> getOutPut() {
        return (ArrayList<Topping>)this.getResultObject();
    }

    /**
     * Fills only the price-related fields; a missing AddPrice becomes NaN through optDouble.
     */
    private Topping optTopping(JSONObject json) {
        Topping item = new Topping();
        item.id = JsonUtility.optGuid(json, "PizzaToppingId");
        item.sizeId = JsonUtility.optGuid(json, "PizzaSizeId");
        item.addPrice = json.optDouble("AddPrice");
        return item;
    }
}
