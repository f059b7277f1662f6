/*
 * Base fields for cart lines. keyId tells lines apart and drives Food equality, while id is
 * written out as ProductId or ComboId.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;

/** 购物车中的单个项, 如Pizza, Product, Combo. */
public class CartItem implements Serializable {

	public Guid keyId;
	public Guid id;
	public String name;
	public double price;
	public int count;
	public double listAmount;
	public double salesAmount;
	public String imageUrl;
	
}
