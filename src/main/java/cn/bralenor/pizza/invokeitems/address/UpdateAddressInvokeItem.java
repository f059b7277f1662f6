/*
 * Edits an existing address by POSTing the full set of fields to a path naming both the user and
 * the address, and reports only the numeric Code from the reply. Its body is the one
 * CreateAddressInvokeItem sends, with AddressId added.
 */
package cn.bralenor.pizza.invokeitems.address;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.Sku;

import org.json.JSONObject;

public class UpdateAddressInvokeItem extends HttpInvokeItem {
    public static class Result {
        public int code;
    }

    public UpdateAddressInvokeItem(Guid userId, Guid addressId, Guid cityId, String address,
            String recipientName, String recipientPhone, boolean isDefault, Sku sku) {
        // cityId and the Sku fields are not in the path; they go only into the body.
        String relativeUrl = UrlUtility.format("users/{0}/AddressList/{1}/Update", userId, addressId);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("POST");

        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("UserId").value(userId);
        writer.name("AddressId").value(addressId);
        writer.name("Address").value(address);
        writer.name("RecipientName").value(recipientName);
        writer.name("RecipientPhone").value(recipientPhone);
        writer.name("IsDefault").value(isDefault);
        writer.name("CityId").value(cityId);
        // sku must not be null: storeId and sku are read from it directly while the body is
        // written.
        writer.name("StoreId").value(sku.storeId);
        writer.name("Sku").value(sku.sku);
        writer.endObject();

        this.setRequestBody(writer.close());
    }

    @Override
    protected Result deserializeResult(String resultJson) throws Exception {
        Result result = new Result();
        JSONObject json = new JSONObject(resultJson);
        // optInt turns a missing or non-numeric Code into 0.
        result.code = json.optInt("Code");
        return result;
    }

    public Result getOutPut() {
        return (Result)this.getResultObject();
    }
}
