package com.taldatec.pay.utils;

import com.taldatec.common.AppEnvironment;

/**
 * 支付接口地址
 */
public class Constants {

	/** 微信下单（现在支付插件），接在 AppEnvironment.getBasePayUrl() 之后 */
	public static final String PAY_WX_URL = "wxpay";

	/** 微信支付报文签名，接在 AppEnvironment.getBasePayUrl() 之后 */
	public static final String PAY_CREATE_WX_SIGN_URL = "wxsign";

	/**
	 * LK 微信H5下单页。支付地址来自清单配置，本类在收银台里第一次用到时取值，那时 LKInit 已读过配置
	 */
	public static final String PAY_LK_WX_BASE_URL = AppEnvironment.getBasePayUrl() + "lkwxpay";
}
