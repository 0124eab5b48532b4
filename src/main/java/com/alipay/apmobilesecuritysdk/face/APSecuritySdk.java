/*
 * Device-token SDK: initToken starts a RunningTask that asks the device client for this device's
 * token; the task's callback (InitCallback) marks init finished and keeps a
 * non-blank token, which getToken then returns (null until one is kept).
 */
package com.alipay.apmobilesecuritysdk.face;

import android.content.Context;

import com.alipay.security.mobile.module.util.StringUtil;
import com.taobao.dp.client.DeviceTokenClient;
import com.taobao.dp.client.IInitResultListener;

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

    static class RunningTask implements Runnable {
        final APSecuritySdk sdk;

        RunningTask(APSecuritySdk sdk) {
            this.sdk = sdk;
        }

        public void run() {
            new DeviceTokenClient(sdk.context).init(new InitCallback(this));
        }
    }

    /*
     * Callback for an initialisation request that, on completion, records on the enclosing
     * APSecuritySdk instance that initialisation finished and stores any non-blank token.
     */
    static class InitCallback implements IInitResultListener {
        final APSecuritySdk.RunningTask task;

        InitCallback(APSecuritySdk.RunningTask task) {
            this.task = task;
        }

        // Marks initialisation as finished and keeps the returned token when one was given.
        public void onInitFinished(String token, int code) {
            APSecuritySdk.setInitFinished(task.sdk, true);
            // A blank token is skipped, so setToken never receives one.
            if (! StringUtil.isBlank(token))
                APSecuritySdk.setToken(task.sdk, token);
        }
    }
}
