/*
 * Static fields filled before the cashier opens. Nothing here resets them, so values from the
 * previous payment stay until overwritten. PayResult reads mPayListener each time it reports.
 */
package com.taldatec.pay.bean;

import com.taldatec.platform.LKListener;

/**
 * 当前这笔支付的信息：LKPlatform 在打开收银台之前填入，收银台与充值记录页面读取
 */
public class TradeInfo {

	/** 充值金额（元） */
	public static int mAmount;
	public static String mProductName;
	public static String mServerId;
	/** 游戏透传信息 */
	public static String mCustomInfo;
	/** 游戏的支付回调，支付结果只回调一次 */
	public static LKListener.LKPayListener mPayListener;
	public static String mGameId;
	public static String mUserName;
	public static String mUserId;
	public static String mRoleId;
}
