/*
 * Contract for a WeChat payment view that builds its own widgets in initView.
 */
package com.taldatec.pay.channel.wx;

/**
 * 微信支付页面
 */
public interface IPayWX {

	void initView();
}
