/*
 * Describes one size option. Pizza picks a crust from its crusts list by choosedCrustPosition and
 * writes only this size's id as SizeId.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;
import java.util.ArrayList;

// PizzaSize，嵌套在Pizza的sizes列表中
public class PizzaSize implements Serializable {
	public Guid id;
	public int ranking;
	public String name;

	public double addPrice;
	public String imageUrl;

	public ArrayList<PizzaItemCrust> crusts;
}
