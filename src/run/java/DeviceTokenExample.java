/*
 * Example of the device-token piece: starts APSecuritySdk's init, waits for the token and prints it.
 * Run with: mvn -q test -Dtest=DeviceTokenExample
 */
import android.app.Application;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a library piece: no game app needed
public class DeviceTokenExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        APSecuritySdk sdk = new APSecuritySdk(RuntimeEnvironment.getApplication());
        sdk.initToken();
        System.out.println("init started");
        for (int i = 0; i < 100 && sdk.getToken() == null; i++)
            Thread.sleep(50);
        System.out.println("token: " + sdk.getToken());
    }
}
