/*
 * Named group of foods with a ranking; the foods list starts empty rather than null.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodCategory implements Serializable {

	public Guid id;
	public Guid productTypeId;
	public int ranking;
	public String foodCategoryName;
	/** 有可能是Pizza */
	public ArrayList<Food> foods = new ArrayList<Food>();

}
