/*
 * Holds a user's id, nickname, phone, email and gender code, as UserInfoInvokeItem fills them.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import java.io.Serializable;

public class User implements Serializable{
	
	public Guid id;

	public String nickName;

	public String phone;
	
	public String email;
	
	public int gender;
}
