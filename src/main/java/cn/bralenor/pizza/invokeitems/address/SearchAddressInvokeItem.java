/*
 * Looks up which stores can serve a typed address in a city by POSTing both values, then turns
 * each StoreInfo entry of the reply into a Sku holding a store id, the address text and a sku
 * code. These Sku objects are what the create and update address requests take as their sku
 * argument.
 */
package cn.bralenor.pizza.invokeitems.address;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.Sku;
import cn.bralenor.pizza.utils.StringParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAddressInvokeItem extends HttpInvokeItem {
    public static class Result {
        public int code;
        public ArrayList<Sku> skus = new ArrayList<Sku>();
    }

    public SearchAddressInvokeItem(Guid cityId, String address) {
        // The pattern has no placeholder, so the path is the same for every search; city and
        // address travel only in the body.
        String relativeUrl = UrlUtility.format("store/SearchAddress", address);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("POST");

        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("CityId").value(cityId);
        writer.name("Address").value(address);
        writer.endObject();
        this.setRequestBody(writer.close());
    }

    @Override
    protected Result deserializeResult(String resultJson) throws Exception {
        Result result = new Result();
        JSONObject json = new JSONObject(resultJson);
        // This code is read from the Succeeded key, and optInt yields 0 when that key is missing
        // or not numeric.
        result.code = json.optInt("Succeeded");
        // StoreInfo is optional: when it is absent the list stays empty rather than null, because
        // skus is created along with Result.
        JSONArray array = json.optJSONArray("StoreInfo");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // json is reused for each element; a non-object element comes back as null and is
                // handed to optSku as is.
                json = array.optJSONObject(i);
                Sku sku = this.optSku(json);
                result.skus.add(sku);
            }
        }
        return result;
    }

    /**
     * Copies the three fields of one store entry; storeId and sku are the values the create and
     * update address bodies send later.
     */
    private Sku optSku(JSONObject json) {
        Sku sku = new Sku();
        sku.storeId = JsonUtility.optGuid(json, "StoreId");
        sku.address = StringParser.optString(json, "Address");
        sku.sku = StringParser.optString(json, "Sku");
        return sku;
    }

    public Result getOutPut() {
        return (Result)this.getResultObject();
    }
}
