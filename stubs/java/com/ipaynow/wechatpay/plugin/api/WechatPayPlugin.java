/*
 * STAND-IN for the WeChat pay plug-in (com.ipaynow.wechatpay.plugin.api.WechatPayPlugin), the
 * billing plug-in that would hand a signed order message to WeChat and take the money. No money
 * can be taken here, so it only reads the message and answers the receiver on the main thread:
 * always UNPAID, whether the message is whole or not.
 */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WechatPayPlugin {

    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    private Activity activity;
    private CallResultReceiver receiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(CallResultReceiver receiver) {
        this.receiver = receiver;
        return this;
    }

    /** message: the pre-sign message plus &mhtSignature=...&mhtSignType=MD5. */
    public void pay(String message) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : message == null ? new String[0] : message.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        final String orderNo = fields.get("mhtOrderNo");
        boolean whole = activity != null && !isEmpty(orderNo) && !isEmpty(fields.get("mhtOrderAmt"))
                && !isEmpty(fields.get("mhtSignature"));
        Log.i("WechatPayPlugin", "pay " + orderNo + " -> unpaid" + (whole ? "" : " (incomplete pay message)"));
        final CallResultReceiver to = receiver;
        if (to != null) {
            new Handler(Looper.getMainLooper()).post(() -> to.onCallResult(orderNo, CallResultReceiver.UNPAID));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
