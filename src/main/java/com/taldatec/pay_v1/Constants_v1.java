package com.taldatec.pay_v1;

/**
 * 支付版本1的接口地址
 */
public class Constants_v1 {

	/** 充值记录查询，接在 AppEnvironment.getBasePayUrl() 之后 */
	public static final String PAY_RECORD = "payrecord";
}
