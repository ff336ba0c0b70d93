/*
 * Payment result filled by Gson from the server's answer, matched on the names given in
 * @SerializedName. The constructor sets only the message; a result built that way has null strings
 * and zero amounts and channel.
 */
package com.obsalio.api;

import com.google.gson.annotations.SerializedName;

/** 支付结果 (由服务器的支付应答 JSON 填充) **/
public class PayResult {
	@SerializedName("orderId")
	private String mOrderId;
	@SerializedName("money")
	private double mMoney;
	@SerializedName("goodsName")
	private String mGoodsName;
	@SerializedName("exchange")
	private double mExchange;
	@SerializedName("payChannel")
	private int mPayChannel;
	@SerializedName("tips")
	private String mTips;
	@SerializedName("msg")
	private String mMsg;

	/**
	 * Used for local outcomes such as "cancel" or an error text, with no order data.
	 */
	public PayResult(String msg) {
		mMsg = msg;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public double getMoney() {
		return mMoney;
	}

	public String getGoodsName() {
		return mGoodsName;
	}

	public double getExchange() {
		return mExchange;
	}

	public int getPayChannel() {
		return mPayChannel;
	}

	public String getTips() {
		return mTips;
	}

	public String getMsg() {
		return mMsg;
	}
}
