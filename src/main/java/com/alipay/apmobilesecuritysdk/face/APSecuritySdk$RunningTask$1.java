/*
 * Callback for an initialisation request that, on completion, records on the enclosing
 * APSecuritySdk instance that initialisation finished and stores any non-blank token.
 */
package com.alipay.apmobilesecuritysdk.face;

import com.alipay.security.mobile.module.util.StringUtil;
import com.taobao.dp.client.IInitResultListener;

class APSecuritySdk$RunningTask$1 implements IInitResultListener {
    final APSecuritySdk.RunningTask task;

    APSecuritySdk$RunningTask$1(APSecuritySdk.RunningTask param1RunningTask) {
        task = param1RunningTask;
    }

    // Marks initialisation as finished and keeps the returned token when one was given.
    public void onInitFinished(String token, int code) {
        APSecuritySdk.setInitFinished(task.this$0, true);
        // A blank token is skipped, so setToken never receives one.
        if (! StringUtil.isBlank(token))
            APSecuritySdk.setToken(task.this$0, token);
    }
}
