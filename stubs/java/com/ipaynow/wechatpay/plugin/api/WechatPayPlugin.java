/*
 * STAND-IN for the IPayNow WeChat pay plug-in (com.ipaynow.wechatpay.plugin.api.WechatPayPlugin), the
 * billing plug-in that would hand a signed order message to WeChat and take the money. No money
 * can be taken here, so it only reads the message and answers the receiver on the main thread:
 * a message without init, order number, amount or signature is refused (respCode 01, PE001), a
 * whole one stays UNPAID (respCode 01, PE002).
 */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ipaynow.wechatpay.plugin.manager.route.callback.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;

import java.util.HashMap;
import java.util.Map;

public class WechatPayPlugin {

    private static final WechatPayPlugin INSTANCE = new WechatPayPlugin();

    private Activity activity;
    private ReceivePayResult receiver;

    public static WechatPayPlugin getInstance() {
        return INSTANCE;
    }

    public WechatPayPlugin init(Activity activity) {
        this.activity = activity;
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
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
        final ResponseParams answer = new ResponseParams();
        answer.mhtOrderNo = fields.get("mhtOrderNo");
        answer.respCode = "01";
        if (activity == null || isEmpty(answer.mhtOrderNo) || isEmpty(fields.get("mhtOrderAmt"))
                || isEmpty(fields.get("mhtSignature"))) {
            answer.errorCode = "PE001";
            answer.respMsg = "incomplete pay message";
        } else {
            answer.errorCode = "PE002";
            answer.respMsg = "unpaid";
        }
        Log.i("WechatPayPlugin", "pay " + answer.mhtOrderNo + " -> " + answer.errorCode + " " + answer.respMsg);
        final ReceivePayResult to = receiver;
        if (to != null) {
            new Handler(Looper.getMainLooper()).post(() -> to.onIpaynowTransResult(answer));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
