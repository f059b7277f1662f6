/*
 * One selectable step of a combo slot. ComboItem indexes its foodList by choosedPosition and, for
 * pizzas, its pizzaSize crusts by choosedCrustPosition.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemSeq implements Serializable {

    public int itemSeq;
    public int productType;
    /** 各个大类的Pizza, Product对应的Id */
    public Guid itemTypeCategoryId;
    public String categoryName;
    public PizzaSize pizzaSize;
    /** 在这个分类下所有Product, 有可能是Pizza */
    public ArrayList<Food> foodList = new ArrayList<Food>();

}
