/*
 * Holds one saved delivery address and writes it as a JSON object with the keys Id, StoreId,
 * Address, RecipientName, RecipientPhone, IsDefault and Sku. toJson appends the object to a writer
 * the caller owns, so it can sit inside a larger document, while toKeepJson builds a standalone
 * string.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.io.Serializable;

public class Address implements Serializable {

    public Guid id;
    public Guid storeId;
    public String address;
    public String recipientName;
    public String recipientPhone;
    public boolean isDefault;
    public String sku;

    public void toJson(JsonWriter writer) {
        writer.beginObject();
        writer.name("Id").value(id);
        writer.name("StoreId").value(storeId);
        writer.name("Address").value(address);
        writer.name("RecipientName").value(recipientName);
        writer.name("RecipientPhone").value(recipientPhone);
        writer.name("IsDefault").value(isDefault);
        writer.name("Sku").value(sku);
        writer.endObject();
    }

    /**
     * Creates its own writer and returns the text from close(). The key set matches toJson, so
     * both outputs read back the same way.
     */
    public String toKeepJson() {
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("Id").value(id);
        writer.name("StoreId").value(storeId);
        writer.name("Address").value(address);
        writer.name("RecipientName").value(recipientName);
        writer.name("RecipientPhone").value(recipientPhone);
        writer.name("IsDefault").value(isDefault);
        writer.name("Sku").value(sku);
        writer.endObject();
        return writer.close();
    }
}
