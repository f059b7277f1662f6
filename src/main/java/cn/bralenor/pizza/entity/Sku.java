/*
 * Pairs a store id with that store's SKU string and address.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;

// 店铺Sku的实体类
public class Sku implements Serializable{
	public Guid storeId;
	public String sku;
	public String address;
}
