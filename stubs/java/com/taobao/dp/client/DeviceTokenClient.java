/*
 * Stand-in for the device-security client that APSecuritySdk's RunningTask hands its callback to.
 * init reads this device's ANDROID_ID and package name, makes a SHA-256 hex digest of them on a
 * background thread and answers the listener with (token, 0); on failure with ("", -1).
 */
package com.taobao.dp.client;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DeviceTokenClient {

    private static final String TAG = "DeviceTokenClient";

    private final Context context;

    public DeviceTokenClient(Context context) {
        this.context = context;
    }

    public void init(final IInitResultListener listener) {
        final String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + context.getPackageName();
        new Thread(new Runnable() {
            public void run() {
                String token = "";
                int code = -1;
                try {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    for (byte b : digest)
                        sb.append(String.format("%02x", b));
                    token = sb.toString();
                    code = 0;
                } catch (Exception e) {
                    Log.w(TAG, "token not made", e);
                }
                Log.i(TAG, "init finished, code " + code);
                listener.onInitFinished(token, code);
            }
        }, TAG).start();
    }
}
