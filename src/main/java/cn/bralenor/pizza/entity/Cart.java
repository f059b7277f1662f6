/*
 * Collects the cart's contents and delivery choices and turns them into JSON payloads. Combos,
 * pizzas, products and coupons live in four typed lists, and getItems flattens them.
 * buildInnerJson writes all four arrays plus summed list and sales amounts. toCheckJson and
 * toKeepJson each open an object, add their own header fields and then call buildInnerJson, while
 * addPostFragmentJson only writes pairs into an object its caller has already begun.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;

import java.util.ArrayList;

// 用作购物车和发给服务端
public class Cart {

    public Guid userId;
    public Guid storeId;
    public String storeName;
    public Guid addressId;
    public String address;
    public String recipientName;
    public String recipientPhone;
    public int deliverMethod;
    public boolean orderNow;
    public String orderTime;
    public String sku;
    public String comments;

    /**
     * toCheckAmountJson sends totalcount as Amounts; buildInnerJson computes its own ListAmount
     * and SalesAmount instead of reading these fields.
     */
    public double totalcount;
    public double listAmount;
    public double salesAmount;
    public double deliveryFee;
    
    
    public int customerCount = 1;//就餐人数
    public Invoice invoice;

    public ArrayList<Combo> combos = new ArrayList<Combo>();
    public ArrayList<Pizza> pizzas = new ArrayList<Pizza>();
    public ArrayList<Food> products = new ArrayList<Food>();
    public ArrayList<Coupon> coupons = new ArrayList<Coupon>();

    public boolean bySelf;// 是否自取

    /**
     * @return 包含了Pizza， Combo， Product，Coupon等4种购物车有内容和数量的Item。
     */
    public ArrayList<CartItem> getItems() {
        // Returns a fresh list on each call, ordered combos, pizzas, products, coupons. The items
        // are the cart's own objects, so editing them changes the cart.
        ArrayList<CartItem> all = new ArrayList<CartItem>();
        all.addAll(combos);
        all.addAll(pizzas);
        all.addAll(products);
        all.addAll(coupons);
        return all;
    }

    
    // 两个Fragment的数据
		public void addPostFragmentJson(JsonWriter jsonWriter) {
			// Writes bare name/value pairs with no beginObject, so the caller must open the
			// enclosing object and later close it. UserId comes from AppConfig for the running
			// app, not from the userId field, and invoice must be set before the call.
			jsonWriter.name("Sku").value(sku);
			jsonWriter.name("AddressId").value(addressId);
			jsonWriter.name("Address").value(address);
			jsonWriter.name("RecipientName").value(recipientName);
			jsonWriter.name("RecipientPhone").value(recipientPhone);
			jsonWriter.name("OrderNow").value(orderNow);
			jsonWriter.name("OrderTime").value(orderTime);
			jsonWriter.name("StoreId").value(storeId);
			jsonWriter.name("UserId").value(AppConfig.getUserId(DominosApp.getInstance()));
			jsonWriter.name("DeliverMethod").value(deliverMethod);
			jsonWriter.name("InvoiceType").value(invoice.type);
			jsonWriter.name("InvoiceTitle").value(invoice.title);
			jsonWriter.name("CustomerCount").value(customerCount);
			jsonWriter.name("Comments").value(comments);
    }

    public String toCheckJson() {
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
          writer.name("DeliverMethod").value(deliverMethod);
         writer.name("OrderTime").value(orderTime);
        buildInnerJson(writer);
        writer.endObject();
        return writer.close();
    }

    public String toCheckAmountJson() {
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("DeliverMethod").value(deliverMethod);
        writer.name("OrderTime").value(orderTime);
        // Sends the stored totalcount, not a sum recomputed from the item lists.
        writer.name("Amounts").value(totalcount);
        writer.endObject();
        return writer.close();
    }

    // 两个Fragment的数据还有购物车本身的数据
    public String toKeepJson() {
        // Unlike addPostFragmentJson, this includes BySelf and StoreName but omits UserId,
        // DeliverMethod, the invoice and comments.
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("Sku").value(sku);
        writer.name("AddressId").value(addressId);
        writer.name("Address").value(address);
        writer.name("RecipientName").value(recipientName);
        writer.name("RecipientPhone").value(recipientPhone);
        writer.name("OrderNow").value(orderNow);
        writer.name("OrderTime").value(orderTime);
        writer.name("BySelf").value(bySelf);
        writer.name("StoreName").value(storeName);
        
        buildInnerJson(writer);
        
        writer.endObject();
        return writer.close();
    }

    /**
     * Writes StoreId and the four item arrays into an object that is already open, then ListAmount
     * and SalesAmount as per-line sums with no multiplication by count. Combos add price and the
     * salesAmount field, pizzas add listAmount and getSalesAmount(), and products add price and
     * getSalesAmount(); coupons add nothing. Example: one combo with price 99 and salesAmount 89,
     * plus one product with price 10 and getSalesAmount() 12, gives ListAmount 109 and SalesAmount
     * 101.
     */
    private void buildInnerJson(JsonWriter writer) {
        double sumListAmount = 0;
        double sumSalesAmount = 0;
        writer.name("StoreId").value(storeId);
        writer.name("Combos");
        writer.beginArray();
        for (Combo combo : combos) {
            combo.toJson(writer);
            sumListAmount += combo.price;
            sumSalesAmount += combo.salesAmount;
        }
        writer.endArray();
        writer.name("Pizzas");
        writer.beginArray();
        for (Pizza pizza : pizzas) {
            pizza.toJson(writer);
            sumListAmount += pizza.listAmount;
            sumSalesAmount += pizza.getSalesAmount();
        }
        writer.endArray();
        writer.name("Products");
        writer.beginArray();
        for (Food product : products) {
            product.toJson(writer);
            sumListAmount += product.price;
            sumSalesAmount += product.getSalesAmount();
        }
        writer.endArray();

        writer.name("Coupons");
        writer.beginArray();
        for (Coupon coupon : coupons) {
            coupon.toJson(writer);
        }
        writer.endArray();

        writer.name("ListAmount").value(sumListAmount);
        writer.name("SalesAmount").value(sumSalesAmount);
    }

}
