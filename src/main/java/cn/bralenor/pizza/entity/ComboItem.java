/*
 * One slot of a combo and the choice made in it. itemSeqPosition picks an ItemSeq from itemSeqs,
 * and choosedPosition picks a food in that ItemSeq's foodList. For pizza slots,
 * choosedCrustPosition picks a crust from the ItemSeq's pizzaSize. The getters resolve these
 * indexes and return null or -1 when an index is at or past the end of its list. toJson writes the
 * resolved choice, branching on productType 0 for pizzas.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.io.Serializable;
import java.util.ArrayList;

public class ComboItem implements Serializable {
    /** 0 表示披萨 */
    public int productType;
    public String productTypeName;
    /** 套餐组或者特色披萨组的代号, 可以是多个同组的Item */
    public int itemGroup;
    public int ranking;
    public int itemSeq;
    /** 当前选中的ItemSeq在itemSeqs中的位置 */
    public int itemSeqPosition;

    public Guid id;
    public ArrayList<ItemSeq> itemSeqs;
    /** 选中的食品位置 */
    private int choosedPosition;
    /** 选中的饼底位置 */
    public int choosedCrustPosition;

    /**
     * Returns null when itemSeqs is null or itemSeqPosition is at or past its size. For example,
     * with two ItemSeqs, position 2 gives null.
     */
    public ItemSeq getChoosedItemSeq() {
        if (itemSeqs == null || itemSeqPosition >= itemSeqs.size()) {
            return null;
        }
        return itemSeqs.get(itemSeqPosition);
    }

    /**
     * Sums the category, size and product surcharges of the chosen pizza. Non-pizza slots and
     * slots without a valid choice give 0. Example: 5 + 10 + 3 = 18.
     */
    public double getPizzaSizeAddPrice() {
        double addPrice = 0;
        Food food = getChoosedFood();

        if (productType == 0 && food != null) {
            Pizza pizza = (Pizza) food;
            addPrice += pizza.categoryAddPrice + pizza.pizzaSizeAddPrice + pizza.productAddPrice;
        }
        return addPrice;
    }

    public Food getChoosedOtherFood() {
        ItemSeq itemSeq = getChoosedItemSeq();
        if (itemSeq == null || itemSeq.foodList == null || choosedPosition >= itemSeqs.size()) {
            return null;
        }
        return itemSeqs.get(choosedPosition).foodList.get(0);
    }

    public Food getChoosedFood() {
        ItemSeq itemSeq = getChoosedItemSeq();
        if (itemSeq == null || itemSeq.foodList == null || choosedPosition >= itemSeq.foodList.size()) {
            return null;
        }
        return itemSeq.foodList.get(choosedPosition);
    }

    /**
     * Returns choosedPosition only when it still resolves, else -1. Pizza slots check it against
     * the chosen ItemSeq's foodList size; other slots check it against the size of itemSeqs,
     * matching getChoosedOtherFood.
     */
    public int getChoosedPosition() {
        ItemSeq itemSeq = getChoosedItemSeq();
        if (isPizza()) {
            if (itemSeq == null || itemSeq.foodList == null || choosedPosition >= itemSeq.foodList.size()) {
                return -1;
            }
            return choosedPosition;
        }
        if (itemSeq == null || itemSeq.foodList == null || choosedPosition >= itemSeqs.size()) {
            return -1;
        }
        return choosedPosition;
    }

    public void setChoosedPosition(int position) {
        choosedPosition = position;
    }

    public boolean isPizza() {
        return productType == 0;
    }

    public void toJson(JsonWriter jsonWriter) {
        jsonWriter.beginObject();

        Food choosedFood;
        // Pizza slots send PizzaId with an empty ProductId, plus size and crust ids and surcharges
        // from the chosen ItemSeq. Other slots send ProductId with an empty PizzaId.
        if (productType == 0) {
            choosedFood = getChoosedFood();
            Pizza pizza = (Pizza) choosedFood;
            jsonWriter.name("PizzaId").value(pizza.id);
            jsonWriter.name("ProductId").value(Guid.empty);

            ItemSeq choosedItemSeq = getChoosedItemSeq();
            jsonWriter.name("PizzaSizeId").value(choosedItemSeq.pizzaSize.id);
            jsonWriter.name("PizzaSizeAddPrice").value(choosedItemSeq.pizzaSize.addPrice);

            PizzaItemCrust crust = choosedItemSeq.pizzaSize.crusts.get(choosedCrustPosition);
            jsonWriter.name("PizzaCrustId").value(crust.id);
            jsonWriter.name("PizzaCrustAddPrice").value(crust.addPrice);
        } else {
            choosedFood = getChoosedOtherFood();
            jsonWriter.name("PizzaId").value(Guid.empty);
            jsonWriter.name("ProductId").value(choosedFood.id);
        }

        // Both branches leave choosedFood set, so the surcharge and name fields come from the
        // pizza or the other food alike. ItemSeq here is this slot's int field, not the chosen
        // ItemSeq object.
        jsonWriter.name("ProductAddPrice").value(choosedFood.productAddPrice);
        jsonWriter.name("ProductCategoryAddPrice").value(choosedFood.categoryAddPrice);
        jsonWriter.name("Name").value(choosedFood.name);
        jsonWriter.name("ProductType").value(productType);
        jsonWriter.name("ItemGroup").value(itemGroup);
        jsonWriter.name("ItemSeq").value(itemSeq);

        jsonWriter.endObject();
    }
}
