/*
 * One shared instance holds the open cashier and a reported flag. attach clears the flag, and
 * report sets it before calling the game listener. Result codes other than PAID and CANCELLED
 * count as failure. onCallResult reports and then finishes the cashier, so the leave that follows
 * on destroy finds the flag already set.
 */
package com.taldatec.pay;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.api.CallResultReceiver;
import com.taldatec.common.Logger;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.platform.LKListener;

/**
 * 支付结果：把微信插件的应答变成对游戏 TradeInfo.mPayListener 的一次回调，然后关闭收银台。
 * 收银台打开时登记（attach）；没有结果就离开收银台（leave）报取消。每笔支付只回调一次。
 */
public class PayResult implements CallResultReceiver {

	private static final PayResult INSTANCE = new PayResult();

	/** 当前打开的收银台 */
	private Activity mCashier;

	/** 这笔支付是否已回调过游戏 */
	private boolean mReported = true;

	public static PayResult getInstence() {
		return INSTANCE;
	}

	/**
	 * 收银台打开，开始一笔新的支付
	 */
	public void attach(Activity cashier) {
		mCashier = cashier;
		mReported = false;
	}

	/**
	 * 收银台关闭；还没有结果时报取消
	 */
	public void leave(Activity cashier) {
		// Only the registered cashier counts; an older cashier destroyed after a newer one
		// attached is ignored.
		if (cashier == mCashier) {
			mCashier = null;
			report(CANCELLED, null);
		}
	}

	/**
	 * 插件应答：PAID 成功，CANCELLED 取消，其余失败
	 */
	@Override
	public void onCallResult(String orderNo, int result) {
		Logger.d("WX pay result: orderNo=" + orderNo + ", result=" + result);
		report(result, orderNo);
		if (mCashier != null) {
			mCashier.finish();
		}
	}

	private void report(int result, String orderId) {
		LKListener.LKPayListener listener = TradeInfo.mPayListener;
		// With no listener the flag stays false, so a later result can still be reported.
		if (mReported || listener == null) {
			return;
		}
		mReported = true;
		if (result == PAID) {
			listener.onPaySuccess(orderId);
		} else if (result == CANCELLED) {
			listener.onPayCancel();
		} else {
			listener.onPayFailed();
		}
	}
}
