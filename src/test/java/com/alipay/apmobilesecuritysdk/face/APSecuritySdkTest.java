package com.alipay.apmobilesecuritysdk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alipay.security.mobile.module.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a library piece: no game app needed
public class APSecuritySdkTest {

    // Init -> the device client answers -> token kept and readable.
    @Test
    public void initKeepsTokenFromDevice() throws Exception {
        APSecuritySdk sdk = new APSecuritySdk(RuntimeEnvironment.getApplication());
        sdk.initToken();
        for (int i = 0; i < 100 && sdk.getToken() == null; i++)
            Thread.sleep(50);
        assertFalse(StringUtil.isBlank(sdk.getToken()));
        assertTrue(sdk.initFinished);
    }

    // A blank answer still marks init finished but does not replace the kept token.
    @Test
    public void blankTokenNotKept() {
        APSecuritySdk sdk = new APSecuritySdk(RuntimeEnvironment.getApplication());
        APSecuritySdk.InitCallback callback = new APSecuritySdk.InitCallback(new APSecuritySdk.RunningTask(sdk));
        callback.onInitFinished(" ", -1);
        assertTrue(sdk.initFinished);
        assertEquals(null, sdk.getToken());
        callback.onInitFinished("t1", 0);
        callback.onInitFinished(null, -1);
        assertEquals("t1", sdk.getToken());
    }
}
