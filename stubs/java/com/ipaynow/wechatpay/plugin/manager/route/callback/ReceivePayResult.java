/*
 * STAND-IN for the result receiver of the IPayNow WeChat pay plug-in (not available here): the
 * type that WechatPayPlugin.setCallResultReceiver takes and com.taldatec.pay.PayResult implements.
 */
package com.ipaynow.wechatpay.plugin.manager.route.callback;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {

    /** The plug-in's answer to one pay message, on the main thread. */
    void onIpaynowTransResult(ResponseParams responseParams);
}
