/*
 * Plain serializable id and name pair with no logic.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;

public class District implements Serializable{

	public Guid id;
	public String name;
	
}
