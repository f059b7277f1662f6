/*
 * A placed order with its items and its delivery and payment details. getStatusArrayCode maps the
 * raw status to an index into the order_status_list string array, which getStatusStr reads.
 * getStatusCode gives a similar step count without the special cases for 4 and 5.
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {

	public Guid id;

	public Guid cityId;

	public String comments;
	public String orderTime;

	public double deliveryFee;
	public double amount;
	public int deliverMethod;
	public String address;
	public String recipientName;
	public String recipientPhone;
	public int invoiceType;
	public String invoiceTitle;

	public int status;
	public String postTime;
	public String lastUpdatedTime;
	public int RemainingSeconds;
	public int payMethod;
	public int onlinePaymentStatus;
	public String storePosCode;
	public String num;

	public ArrayList<Pizza> pizzas;
	public ArrayList<Combo> combos;
	public ArrayList<Food> products;
	public ArrayList<Coupon> coupons;
	
	// ================================
	
	public String getStatusStr(){
		// The index can reach 10, so order_status_list needs at least eleven entries.
		String[] orderStatusArray = DominosApp
				.getInstance()
				.getResources()
				.getStringArray(R.array.order_status_list);
		return orderStatusArray[getStatusArrayCode()];
	}
	
	/** 将服务端给的状态转化成order_status_list对应的数组坐标 */
	public int getStatusArrayCode() {
		// Statuses 1, 2, 3, 10, 20, 30, 40, 50 and 100 fall through the increments and map to 1
		// through 9. Status 5 maps to 0, 4 maps to 10, and any other value stays 0. Example: 30
		// passes six increments, giving 6.
		int result = 0;
		switch (status) {

		case 5:
			result = 0;
			break;

		case 4:
			result = 10;
			break;

		// 以下各状态依次贯穿累加
		case 100:
			result++;
		case 50:
			result++;
		case 40:
			result++;
		case 30:
			result++;
		case 20:
			result++;
		case 10:
			result++;

		case 3:
			result++;

		case 2:
			result++;

		case 1:
			result++;
			break;
		}
		return result;
	}

	public int getStatusCode() {
		// Same fall-through count, giving 1 to 9 for the listed statuses, but 4, 5 and unknown
		// values all give 0.
		int result = 0;
		switch (status) {

		// 以下各状态依次贯穿累加
		case 100:
			result++;
		case 50:
			result++;
		case 40:
			result++;
		case 30:
			result++;
		case 20:
			result++;
		case 10:
			result++;
		case 3:
			result++;
		case 2:
			result++;
		case 1:
			result++;
			break;
		}
		return result;
	}

}
