/*
 * Creates a delivery address by POSTing its text, recipient, default flag, city and the store/sku
 * pair chosen for it, then reads back only a numeric Code. The Sku argument usually comes from a
 * SearchAddressInvokeItem result, whose storeId and sku fields are copied into the body here.
 */
package cn.bralenor.pizza.invokeitems.address;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.entity.Sku;

import org.json.JSONObject;

public class CreateAddressInvokeItem extends HttpInvokeItem {
    public static class Result {
        public int code;
    }

    public CreateAddressInvokeItem(Guid userId, Guid cityId, String address,
            String recipientName, String recipientPhone, boolean isDefault, Sku sku) {
        String relativeUrl = UrlUtility.format("users/{0}/AddressList/Create", userId);
        this.setRelativeUrl(relativeUrl);
        this.setMethod("POST");

        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        // userId goes into both the path and the body, while cityId goes only into the body.
        writer.name("UserId").value(userId);
        writer.name("Address").value(address);
        writer.name("RecipientName").value(recipientName);
        writer.name("RecipientPhone").value(recipientPhone);
        writer.name("IsDefault").value(isDefault);
        writer.name("CityId").value(cityId);
        // sku must not be null, because its fields are read while the request is still being built
        // and a null would throw before anything is sent.
        writer.name("StoreId").value(sku.storeId);
        writer.name("Sku").value(sku.sku);
        writer.endObject();

        this.setRequestBody(writer.close());
    }

    @Override
    protected Result deserializeResult(String resultJson) throws Exception {
        Result result = new Result();
        JSONObject json = new JSONObject(resultJson);
        // optInt returns 0 when Code is missing or not numeric, so callers cannot tell a missing
        // code from a literal 0.
        result.code = json.optInt("Code");
        return result;
    }

    public Result getOutPut() {
        return (Result)this.getResultObject();
    }
}
