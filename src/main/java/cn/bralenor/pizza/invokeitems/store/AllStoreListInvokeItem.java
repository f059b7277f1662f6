/*
 * Lists the stores of a city with a GET. The JSON array reply is handed to StoreParser.optStores,
 * whose list getOutPut returns once the request is done.
 */
package cn.bralenor.pizza.invokeitems.store;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Store;
import cn.bralenor.pizza.utils.StoreParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class AllStoreListInvokeItem extends HttpInvokeItem {

    public ArrayList<Store> getOutPut() {
        return (ArrayList<Store>) this.getResultObject();
    }

    public AllStoreListInvokeItem(Guid cityId, int languageCode) {
        // The language code is appended directly, while {0} is left for UrlUtility.format to fill
        // with the city id.
        String URL = "Stores/{0}/" + languageCode;
        String relativeUrl = UrlUtility.format(URL, cityId);
        setRelativeUrl(relativeUrl);
        setMethod("GET");
    }

    @Override
    protected ArrayList<Store> deserializeResult(String text) throws Exception {
        JSONArray jsonArray = new JSONArray(text);
        return StoreParser.optStores(jsonArray);
    }
}
