/*
 * A mutable bean carrying payment update fields for an order: version, online payment status,
 * payer account, finish time, transaction id and pay method. Each private field has a plain getter
 * and setter that pass the value through unchanged.
 */
package cn.bralenor.pizza.entity;

import java.util.Date;

/**
 * Unlike the other entities in this package, it keeps its fields private behind accessors and does
 * not implement Serializable.
 */
public class UpdateOrderEntity {
	private String version;
	private int onlinePaymentStatus;
	private String paymentAccout;
	private Date paymentFinishTime;
	private String paymenttransactionid;
	private int payMethod;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getOnlinePaymentStatus() {
		return onlinePaymentStatus;
	}

	public void setOnlinePaymentStatus(int onlinePaymentStatus) {
		this.onlinePaymentStatus = onlinePaymentStatus;
	}

	public String getPaymentAccout() {
		return paymentAccout;
	}

	public void setPaymentAccout(String paymentAccout) {
		this.paymentAccout = paymentAccout;
	}

	public Date getPaymentFinishTime() {
		return paymentFinishTime;
	}

	public void setPaymentFinishTime(Date paymentFinishTime) {
		this.paymentFinishTime = paymentFinishTime;
	}

	public String getPaymenttransactionid() {
		return paymenttransactionid;
	}

	public void setPaymenttransactionid(String paymenttransactionid) {
		this.paymenttransactionid = paymenttransactionid;
	}

	public int getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}
}
