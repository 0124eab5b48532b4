/*
 * Device-token SDK: initToken starts a RunningTask that asks the device client for this device's
 * token; the task's callback (APSecuritySdk$RunningTask$1) marks init finished and keeps a
 * non-blank token, which getToken then returns (null until one is kept).
 */
package com.alipay.apmobilesecuritysdk.face;

import android.content.Context;

import com.taobao.dp.client.DeviceTokenClient;

public class APSecuritySdk {

    private final Context context;
    volatile boolean initFinished;
    private volatile String token;

    public APSecuritySdk(Context context) {
        this.context = context.getApplicationContext();
    }

    static void setInitFinished(APSecuritySdk sdk, boolean finished) {
        sdk.initFinished = finished;
    }

    static void setToken(APSecuritySdk sdk, String token) {
        sdk.token = token;
    }

    // Starts the init; the token arrives later through the callback.
    public void initToken() {
        new RunningTask(this).run();
    }

    public String getToken() {
        return token;
    }

    // Static, with this$0 spelt out: the callback reads task.this$0.
    static class RunningTask implements Runnable {
        final APSecuritySdk this$0;

        RunningTask(APSecuritySdk sdk) {
            this$0 = sdk;
        }

        public void run() {
            new DeviceTokenClient(this$0.context).init(new APSecuritySdk$RunningTask$1(this));
        }
    }
}
