/*
 * Fetches the pizza menu for a language with a GET and groups it into food categories, using the
 * same FoodParser call as OthersListInvokeItem.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.FoodCategory;
import cn.bralenor.pizza.utils.FoodParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class PizzaListInvokeItem extends HttpInvokeItem {
    public PizzaListInvokeItem(int languageCode) {
        // Plain concatenation with a lowercase prefix: language code 2 gives pizzas/2.
        this.setRelativeUrl("pizzas/" + languageCode);
        this.setMethod("GET");
    }

    @Override
    protected ArrayList<FoodCategory> deserializeResult(String resultJson) throws Exception {
        JSONArray array = new JSONArray(resultJson);
        return FoodParser.optFoodCategories(array);
    }

    public ArrayList<FoodCategory> getOutPut() {
        return (ArrayList<FoodCategory>)this.getResultObject();
    }
}
