/*
 * Pay version 1 cashier: it attaches to PayResult, shows a NowPayWX view, makes that view's
 * history button visible and opens HistoryOrderId_v1 on each click.
 */
package com.taldatec.pay_v1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.taldatec.pay.PayResult;
import com.taldatec.pay.channel.wx.NowPayWX;

/**
 * 收银台（支付版本1）：现在支付微信插件，另有充值记录入口
 */
public class TaldaTecPayActivity_v1 extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayResult.getInstence().attach(this);
		NowPayWX payView = new NowPayWX(this);
		setContentView(payView);
		// The pay view must contain a view tagged lksdk_pay_history; otherwise this is null and
		// the next line throws.
		View history = payView.findViewWithTag("lksdk_pay_history");
		history.setVisibility(View.VISIBLE);
		history.setOnClickListener(this);
	}

	/**
	 * 充值记录
	 */
	@Override
	public void onClick(View v) {
		new HistoryOrderId_v1(this).show();
	}

	@Override
	protected void onDestroy() {
		// 没有支付结果就离开收银台时报取消
		PayResult.getInstence().leave(this);
		super.onDestroy();
	}
}
