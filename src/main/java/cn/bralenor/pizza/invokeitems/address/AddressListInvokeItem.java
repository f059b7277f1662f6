/*
 * Fetches one user's saved addresses for one city with a GET and parses the reply, a bare JSON
 * array, into a list of Address objects through AddressParser.
 */
package cn.bralenor.pizza.invokeitems.address;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import cn.bralenor.pizza.entity.Address;
import cn.bralenor.pizza.utils.AddressParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class AddressListInvokeItem extends HttpInvokeItem {
    public AddressListInvokeItem(Guid userId, Guid cityId) {
        String relativeUrl = UrlUtility.format("users/{0}/{1}/AddressList", userId, cityId);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("GET");
    }

    @Override
    protected ArrayList<Address> deserializeResult(String resultJson) throws Exception {
        // The JSONArray constructor throws when the reply is not an array, so an object-shaped
        // body ends in an exception rather than an empty list.
        JSONArray array = new JSONArray(resultJson);
        return AddressParser.optAddresses(array);
    }

    public ArrayList<Address> getOutPut() {
        return (ArrayList<Address>)this.getResultObject();
    }
}
