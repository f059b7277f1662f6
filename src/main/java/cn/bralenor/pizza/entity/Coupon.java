/*
 * Coupon held in the cart and serialized with its group items, each CouponGroup writing the
 * product or pizza it applies to.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.io.Serializable;
import java.util.ArrayList;

public class Coupon extends CartItem implements Serializable {

    public String couponid;
    /**
     * These fields redeclare id, keyId, name, imageUrl, listAmount and salesAmount from CartItem.
     * Code that reads a Coupon through a CartItem reference sees the inherited fields, not the
     * ones toJson writes.
     */
    public Guid id;
    public Guid keyId;
    public String code;
    public String name;
    public String description;
    public int type;

    public int appOpenTarget;
    public String openUrl;

    public String imageUrl;

    public ArrayList<CouponGroup> groupItems;

    public double listAmount;
    public double salesAmount;

    public void toJson(JsonWriter writer) {
        writer.beginObject();

        // id goes out as CouponId; couponid is not written.
        writer.name("CouponId").value(id);
        writer.name("KeyId").value(keyId);

        writer.name("Name").value(name);
        writer.name("ImageUrl").value(imageUrl);
        writer.name("Description").value(description);
        writer.name("ListAmount").value(listAmount);
        writer.name("SalesAmount").value(salesAmount);
        writer.name("Code").value(code);
        writer.name("Type").value(type);

        writer.name("GroupItems");
        writer.beginArray();
        for (CouponGroup couponGroup : groupItems) {
            couponGroup.toJson(writer);
        }
        writer.endArray();

        writer.endObject();
    }

}
