/*
 * STAND-IN for the answer object of the IPayNow WeChat pay plug-in (not available here): what
 * WechatPayPlugin hands to the ReceivePayResult for one pay message.
 */
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {

    /** 00 paid, 01 failed or not paid, 02 cancelled by the user. */
    public String respCode;
    public String errorCode;
    public String respMsg;
    /** The order number of the pay message this answer is for. */
    public String mhtOrderNo;
}
