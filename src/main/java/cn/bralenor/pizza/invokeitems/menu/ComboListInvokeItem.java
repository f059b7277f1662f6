/*
 * Fetches every combo for a language code with a GET and parses the JSON array reply into a list
 * of Combo through ComboParser.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.utils.ComboParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ComboListInvokeItem extends HttpInvokeItem {
    public ComboListInvokeItem(int languageCode) {
        // The path is built by plain concatenation, so language code 1 gives Combos/1.
        this.setRelativeUrl("Combos/" + languageCode);
        this.setMethod("GET");
    }

    @Override
    protected ArrayList<Combo> deserializeResult(String resultJson) throws Exception {
        JSONArray array = new JSONArray(resultJson);
        return ComboParser.optCombos(array);
    }

    public ArrayList<Combo> getOutPut() {
        return (ArrayList<Combo>)this.getResultObject();
    }
}
