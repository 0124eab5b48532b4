/*
 * Holds one recharge record as four strings: amount, time, state and order id. ListViewAdapter
 * sets each one directly as row text, so no formatting happens after they are stored.
 */
package com.taldatec.pay.bean;

/**
 * 一条充值记录
 */
public class OrderInfo {

	private String moneyAmount;
	private String orderTime;
	private String orderState;
	private String orderId;

	public String getMoneyAmount() {
		return moneyAmount;
	}

	public void setMoneyAmount(String moneyAmount) {
		this.moneyAmount = moneyAmount;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
