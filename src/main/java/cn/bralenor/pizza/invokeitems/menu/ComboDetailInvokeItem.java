/*
 * Fetches one combo, including its details, in a chosen language with a GET, and parses the JSON
 * object that comes back into a Combo.
 */
package cn.bralenor.pizza.invokeitems.menu;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Combo;
import cn.bralenor.pizza.utils.ComboDetailParser;

import org.json.JSONObject;

public class ComboDetailInvokeItem extends HttpInvokeItem {
    public ComboDetailInvokeItem(Guid comboId, int languageCode) {
        // Both values become path segments; for example, language code 2 gives Combos/<comboId>/2.
        String relativeUrl = UrlUtility.format("Combos/{0}/{1}", comboId, languageCode);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("GET");
    }

    @Override
    protected Combo deserializeResult(String resultJson) throws Exception {
        // A reply that is not a JSON object makes this constructor throw, and the exception leaves
        // deserializeResult.
        JSONObject json = new JSONObject(resultJson);
        // Parsed with ComboDetailParser, while the combo list uses ComboParser.
        return ComboDetailParser.optCombo(json);
    }

    public Combo getOutPut() {
        return (Combo)this.getResultObject();
    }
}
