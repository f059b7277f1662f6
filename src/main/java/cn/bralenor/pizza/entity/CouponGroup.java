/*
 * One group entry of a coupon: the price adjustment settings, the surcharges and original price,
 * and the cart product or pizza the group applies to.
 */
package cn.bralenor.pizza.entity;

import android.common.json.JsonWriter;

import java.io.Serializable;

public class CouponGroup implements Serializable {

    public Pizza cartPizza;
    public Food cartProduct;
    public double originalPrice;
    public int adjustPriceValue;
    public int adjustPriceMethod;
    public int itemSeq;
    public int itemGroup;

    public double productCategoryAddPrice;
    public double productAddPrice;

    public void toJson(JsonWriter writer) {
        writer.beginObject();
        writer.name("ItemSeq").value(itemSeq);
        writer.name("ItemGroup").value(itemGroup);

        writer.name("AdjustPriceValue").value(adjustPriceValue);
        writer.name("AdjustPriceMethod").value(adjustPriceMethod);
        writer.name("ProductCategoryAddPrice").value(productCategoryAddPrice);
        writer.name("ProductAddPrice").value(productAddPrice);

        writer.name("OriginalPrice").value(originalPrice);

        // Both the CartProduct and CartPizza keys are always written, and a missing item becomes
        // an empty object rather than being left out. The product uses Food.toCouponJson, which
        // sends the stored salesAmount rather than getSalesAmount().
        writer.name("CartProduct");
        if (cartProduct != null) {
            cartProduct.toCouponJson(writer);
        } else {
            writer.beginObject();
            writer.endObject();
        }
        writer.name("CartPizza");
        if (cartPizza != null) {
            cartPizza.toJson(writer);
        } else {
            writer.beginObject();
            writer.endObject();
        }

        writer.endObject();
    }

}
