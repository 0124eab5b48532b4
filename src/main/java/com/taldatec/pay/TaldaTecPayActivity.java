/*
 * Pay version 2 cashier: it attaches itself to PayResult and then shows an LKPayWX view as its
 * whole content.
 */
package com.taldatec.pay;

import android.app.Activity;
import android.os.Bundle;

import com.taldatec.pay.channel.wx.LKPayWX;

/**
 * 收银台（支付版本2）：LK 微信H5支付
 */
public class TaldaTecPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// attach runs before the pay view is built, so the view starts with a fresh report flag
		// and this activity as the cashier.
		PayResult.getInstence().attach(this);
		setContentView(new LKPayWX(this));
	}

	@Override
	protected void onDestroy() {
		// 没有支付结果就离开收银台时报取消
		PayResult.getInstence().leave(this);
		super.onDestroy();
	}
}
