/*
 * Deletes one of a user's addresses by POSTing to a path that names both ids, and reports only the
 * numeric Code from the reply.
 */
package cn.bralenor.pizza.invokeitems.address;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class DeleteAddressInvokeItem extends HttpInvokeItem {
    public static class Result {
        public int code;
    }

    public DeleteAddressInvokeItem(Guid userId, Guid addressId) {
        String relativeUrl = UrlUtility.format("users/{0}/AddressList/{1}/Delete", userId, addressId);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("POST");

        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        // The ids already in the path are repeated in the body.
        writer.name("UserId").value(userId);
        writer.name("AddressId").value(addressId);
        writer.endObject();

        this.setRequestBody(writer.close());
    }

    @Override
    protected Result deserializeResult(String resultJson) throws Exception {
        Result result = new Result();
        JSONObject json = new JSONObject(resultJson);
        // A missing or non-numeric Code reads as 0.
        result.code = json.optInt("Code");
        return result;
    }

    public Result getOutPut() {
        return (Result)this.getResultObject();
    }
}
