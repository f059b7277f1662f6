/*
 * Asks for the user's default address in a given city with a GET, and returns a Result holding the
 * reply's Code together with an Address parsed from the same reply.
 */
package cn.bralenor.pizza.invokeitems.address;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.utils.AddressParser;

import org.json.JSONObject;

public class DefaultAddressInvokeItem extends HttpInvokeItem {
    public static class Result {
        public int code;

        public Address address;
    }

    public DefaultAddressInvokeItem(Guid userId, Guid cityId) {
        String relativeUrl = UrlUtility.format("users/{0}/{1}/DefaultAddress", userId, cityId);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String resultJson) throws Exception {
        Result result = new Result();
        JSONObject json = new JSONObject(resultJson);
        result.code = json.optInt("Code");
        // The address is read from the same top-level object that carries Code, not from a nested
        // key.
        result.address = AddressParser.optAddress(json);
        return result;
    }

    public Result getOutPut() {
        return (Result)this.getResultObject();
    }
}
