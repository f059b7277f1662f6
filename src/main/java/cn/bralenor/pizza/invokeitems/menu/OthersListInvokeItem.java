/*
 * Fetches the food categories under one product type for a language with a GET and parses the
 * array reply through FoodParser, the same parser the pizza list uses.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.FoodCategory;
import cn.bralenor.pizza.utils.FoodParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class OthersListInvokeItem extends HttpInvokeItem {
    public OthersListInvokeItem(Guid productTypeId, int languageCode) {
        // Only {0} is a placeholder: languageCode is appended before formatting, so code 3 gives
        // the pattern ProductTypes/{0}/3, and then the product type id fills {0}.
        String relativeUrl = UrlUtility.format("ProductTypes/{0}/" + languageCode, productTypeId);
        this.setRelativeUrl(relativeUrl);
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
