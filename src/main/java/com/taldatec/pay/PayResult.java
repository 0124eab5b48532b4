package com.taldatec.pay;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.callback.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.taldatec.common.Logger;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.platform.LKListener;

/**
 * 支付结果：把微信插件的应答变成对游戏 TradeInfo.mPayListener 的一次回调，然后关闭收银台。
 * 收银台打开时登记（attach）；没有结果就离开收银台（leave）报取消。每笔支付只回调一次。
 */
public class PayResult implements ReceivePayResult {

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
		if (cashier == mCashier) {
			mCashier = null;
			report("02", null);
		}
	}

	/**
	 * 插件应答：respCode 00 成功，02 取消，其余失败
	 */
	@Override
	public void onIpaynowTransResult(ResponseParams params) {
		Logger.d("WX pay result: respCode=" + params.respCode + ", errorCode=" + params.errorCode
				+ ", respMsg=" + params.respMsg);
		report(params.respCode, params.mhtOrderNo);
		if (mCashier != null) {
			mCashier.finish();
		}
	}

	private void report(String respCode, String orderId) {
		LKListener.LKPayListener listener = TradeInfo.mPayListener;
		if (mReported || listener == null) {
			return;
		}
		mReported = true;
		if ("00".equals(respCode)) {
			listener.onPaySuccess(orderId);
		} else if ("02".equals(respCode)) {
			listener.onPayCancel();
		} else {
			listener.onPayFailed();
		}
	}
}
