/*
 * STAND-IN for the result receiver of the WeChat pay plug-in (not available here): the type that
 * WechatPayPlugin.setCallResultReceiver takes and com.taldatec.pay.PayResult implements.
 */
package com.ipaynow.wechatpay.plugin.api;

public interface CallResultReceiver {

    int PAID = 0;
    int UNPAID = 1;
    int CANCELLED = 2;

    /** The plug-in's answer to one pay message (PAID, UNPAID or CANCELLED), on the main thread. */
    void onCallResult(String orderNo, int result);
}
