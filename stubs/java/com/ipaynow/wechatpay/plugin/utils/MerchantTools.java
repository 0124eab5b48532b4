/*
 * STAND-IN for MerchantTools of the IPayNow WeChat pay plug-in (not available here): the URL
 * encoding of a pay message before it is sent for signing.
 */
package com.ipaynow.wechatpay.plugin.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class MerchantTools {

    public static String urlEncode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
