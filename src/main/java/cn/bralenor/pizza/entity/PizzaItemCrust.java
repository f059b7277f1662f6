/*
 * Holds one crust option: its id, the id of the size it belongs to, its name, sort rank, extra
 * price and image URL.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;

// Pizza饼底的规格，嵌套在PizzaSize中
public class PizzaItemCrust implements Serializable {
	public Guid id;
	public Guid sizeId;
	public String crustName;
	public int ranking;
	public double addPrice;
	public String imageUrl;
}
