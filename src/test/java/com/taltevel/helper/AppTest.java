/*
 * Robolectric tests that drive the launcher and the main activity through PluginInterface and
 * check results two ways: listener answers collected as text in heard, and log lines read from
 * ShadowLog by tag. The platform SDK answers by posting to the main looper, so every action is
 * followed by idle() or waitFor() before anything is asserted. main() and login() set up most
 * tests, and actions that need a signed-in user come after login(). Some tests change static
 * settings such as GlobalUtils.PAY_PUBLICKEY or PREPAY_URL to force a failure path.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.m648sy.cqzj.R;
import com.sy.framework.share.SYSDKShare;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.SplashView;
import com.taltevel.helper.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The exact flag set that the launcher treats as a relaunch. For it, the launcher skips the
     * splash, forwards to MainActivity with REORDER_TO_FRONT and finishes.
     */
    private static final int RELAUNCH = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
    /**
     * Listener answers in arrival order, synchronized because waitFor reads it while callbacks add
     * to it. login() removes its own entry, so heard.get(0) later in a test is the answer to the
     * call under test.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login or prepay call that goes over HTTP.
        StandInServer.ensureStarted();
    }

    @Test
    public void startShowsSplashThenGameActivityInits() {
        OKGameLauncherActivity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class).setup().get();
        assertTrue(shadowOf(launcher).getContentView() instanceof SplashView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
        // The splash must still be up at 1900 ms and gone after 100 ms more. This pins the launch
        // delay to more than 1900 ms and at most 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(launcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The launcher has filled these static settings by the time it hands over.
        assertEquals("http://127.0.0.1:18631/loginAuth", GlobalUtils.LOGIN_AUTH_URL);
        assertEquals("2471|1001|1.0.0", User.gameId + "|" + User.channelId + "|" + User.channelVersion);
        // MainActivity is built from the intent the launcher started, so it gets the same extras.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        // This log line only appears once the posted init answer has run, which is why idle()
        // comes first.
        assertTrue(logged("LK_demo", "onInitSuccess: InitInfo{success=true, hasExitUI=true}"));
    }

    @Test
    public void relaunchBringsGameForwardAndLaunchDataBecomesUcData() {
        Intent again = new Intent().setFlags(RELAUNCH).putExtra("from", "push");
        // Only create() is called here: on this path the hand-over happens without any looper time
        // passing.
        OKGameLauncherActivity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class, again).create().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals on getFlags means the new intent carries REORDER_TO_FRONT alone. The
        // incoming NEW_TASK|SINGLE_TOP is not copied, but the extras are.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        assertEquals("push", next.getStringExtra("from"));
        assertTrue(launcher.isFinishing());

        // one flag more than exactly NEW_TASK|SINGLE_TOP: the splash path, launch data kept
        String data = "aligames://gamecenter/startapp?gid=1";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setFlags(RELAUNCH | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("from", "push");
        launcher = Robolectric.buildActivity(OKGameLauncherActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // On the splash path, the data URI of the incoming intent is passed on as the "uc_data"
        // string extra.
        assertEquals(data, shadowOf(launcher).getNextStartedActivity().getStringExtra("uc_data"));
    }

    @Test
    public void loginPassesSignedAuthElseFails() {
        MainActivity main = main();
        String heardFirst = login(main);
        assertFalse(User.channelUserId.isEmpty());
        // The token is random on each login, so only the text before ", token" is compared.
        assertEquals("success AuthInfo{userId='" + User.channelUserId + "'", heardFirst.split(", token")[0]);

        GlobalUtils.PAY_PUBLICKEY = "notTheKey"; // the sign no longer matches
        PluginInterface.getInstance().TALTEVELLogin(main, new LoginParams(LoginParams.LoginType.COMMON), loginListener());
        waitFor("heard");
        // Changing only the key makes the same login fail, so the login answer is checked against
        // PAY_PUBLICKEY.
        assertEquals("failed loginAuth  is fail", heard.get(0));
        assertTrue(logged("TALTEVEL", "LOGIN_FAIL:ret_status=0"));
    }

    @Test
    public void enterGameReachesPlatformOnlyWhenLoggedIn() {
        MainActivity main = main();
        // Logs out first, so the refusal path is taken whatever state the shared platform instance
        // was left in.
        main.logout(null);
        main.enterGame(null);
        waitFor("未登录状态不能调用setRoleInfo");
        // The refusal happens before the platform: neither call is logged.
        assertFalse(logged("SYSDK", "setRoleInfo"));
        assertFalse(logged("SYSDK", "onRoleLevelUpgrade"));

        login(main);
        main.findViewById(R.id.main_enter_game).performClick();
        idle();
        // The full role map sent by the enter-game button, compared as the platform logs it.
        assertTrue(logged("SYSDK", "setRoleInfo {isNewRole=0, balance=0, roleId=12, roleName=测试1, partyName=公会名称, "
                + "zoneId=11111, zoneName=悠谷999, roleLevel=11, roleVipLevel=1}"));
    }

    @Test
    public void levelUpdateReachesPlatformOnlyWhenLoggedIn() {
        MainActivity main = main();
        main.logout(null);
        main.updateLevel(null);
        waitFor("未登录状态不能调用setRoleInfo");
        assertFalse(logged("SYSDK", "onRoleLevelUpgrade"));

        login(main);
        main.findViewById(R.id.main_update_level).performClick();
        idle();
        // The level sent by the update-level button.
        assertTrue(logged("SYSDK", "onRoleLevelUpgrade 11"));
    }

    @Test
    public void payGoesThroughSignedPrepayToPlatformAndUnpaidFails() {
        MainActivity main = main();
        login(main);
        // Entering the game first supplies the role fields that doPay is checked for below.
        main.enterGame(null);
        PluginInterface.getInstance().TALTEVELPay(main, new PayParams("6", "a1", "60元宝", "gold_60", "元宝", "60"),
                new Listener.PayListener() {
                    public void onPaySuccess(PayInfo payInfo) {
                        heard.add("paid " + payInfo);
                    }

                    public void onPayFailed(String reason) {
                        heard.add("failed " + reason);
                    }

                    public void onPayCancel() {
                        heard.add("cancel");
                    }
                });
        waitFor("heard");
        // The platform answers the pay call as unpaid, so the listener hears a failure, not a
        // success.
        assertEquals("failed 悠谷支付失败", heard.get(0));
        String doPay = ShadowLog.getLogsForTag("SYSDK").stream().filter(l -> l.msg.startsWith("doPay")).findFirst().get().msg;
        // PayParams order maps to doPay fields this way: 1st argument to productPrice, 3rd to
        // productDesc, 4th to productId, 5th to productName.
        for (String field : new String[] {"productId=gold_60", "productName=元宝", "productDesc=60元宝", "productPrice=6",
                "extendInfo=OK", "roleId=12", "roleName=测试1", "zoneId=11111", "zoneName=悠谷999", "roleLevel=11"}) {
            assertTrue(field, doPay.contains(field));
        }
    }

    @Test
    public void payIsNotHandedToPlatformWhenPrepayRefusedUnreachableOrLoggedOut() {
        MainActivity main = main();
        login(main);
        String key = GlobalUtils.PAY_PUBLICKEY;
        // With the wrong key the prepay answer does not verify, so the pay stops before the
        // platform.
        GlobalUtils.PAY_PUBLICKEY = "notTheKey";
        main.pay(null);
        waitFor("onPayFailed: 预下单失败");
        assertFalse(logged("SYSDK", "doPay"));

        GlobalUtils.PAY_PUBLICKEY = key;
        String url = GlobalUtils.PREPAY_URL;
        // Port 1 refuses the connection. Any failure reason is accepted, hence waiting only for
        // the "onPayFailed: " prefix.
        GlobalUtils.PREPAY_URL = "http://127.0.0.1:1/prepay"; // no server there
        // Clears the earlier doPay-free log so the next check covers only this attempt.
        ShadowLog.clear();
        main.pay(null);
        waitFor("onPayFailed: ");
        // Both settings are restored before the logged-out case, so that case fails only for being
        // logged out.
        GlobalUtils.PREPAY_URL = url;
        assertFalse(logged("SYSDK", "doPay"));
        main.logout(null);
        main.findViewById(R.id.main_pay).performClick();
        waitFor("未登录状态不能调用doPay");
        // The logged-out pay is reported through LKSDK with result 1.
        assertTrue(logged("LKSDK", "\"result\":1"));
        assertFalse(logged("SYSDK", "doPay"));
    }

    @Test
    public void logoutAnswersAndPlatformLogsOut() {
        MainActivity main = main();
        login(main);
        main.findViewById(R.id.main_logout).performClick();
        idle();
        assertTrue(logged("LK_demo", "onLogoutSuccess:")); // the LogoutListener
        assertTrue(logged("TALTEVEL", "注销成功")); // code 5 on the InitListener
        // After logout the level update no longer reaches the platform.
        main.updateLevel(null);
        idle();
        assertFalse(logged("SYSDK", "onRoleLevelUpgrade"));
    }

    @Test
    public void exitByButtonAndByBackKeyFinishes() {
        MainActivity main = main();
        main.findViewById(R.id.main_exit).performClick();
        idle();
        assertTrue(main.isFinishing());

        main = main();
        // The back key is consumed at once (true), but finishing waits for the exit answer posted
        // to the looper.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void userCenterOpensPlatform() {
        MainActivity main = main();
        // The user center opens with an empty string as the second argument.
        PluginInterface.getInstance().TALTEVELUserCenter(main, "");
        idle();
        assertTrue(logged("SYSDK", "doEnterPlatform"));
    }

    @Test
    public void lifecycleResultsAndShareReachPlatform() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Pausing before the result and new intent gives the expected order: onResume, onPause,
        // then the result.
        controller.pause();
        MainActivity main = controller.get();
        main.startActivityForResult(new Intent("pick"), 7);
        shadowOf(main).receiveResult(new Intent("pick"), Activity.RESULT_OK, new Intent("picked"));
        PluginInterface.getInstance().onNewIntent(new Intent("again"));
        controller.resume().pause().destroy();
        String seen = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SPluginWrapper")) {
            // Keeps the first word of each log message and adds "+" when the intent passed in
            // shows up. For example, "onActivityResult 7 -1 Intent { act=picked }" becomes
            // "onActivityResult+".
            seen += item.msg.split(" ")[0] + (item.msg.contains("picked") || item.msg.contains("again") ? "+" : "") + ",";
        }
        // No onStart or onStop appear, so the activity forwards only the calls listed here.
        assertEquals("onResume,onPause,onActivityResult+,onNewIntent+,onResume,onPause,onDestroy,", seen);
        // Destroying the activity releases the platform SDK.
        assertTrue(logged("SYSDK", "release"));

        SYSDKShare.getInstance().share(Collections.singletonMap("socialId", "3"));
        idle();
        // A share started from the platform side comes back to the game, map included.
        assertTrue(logged("TALTEVEL", "socialId=3"));
    }

    @Test
    public void checkAppAndMetaData() {
        MainActivity main = main();
        PluginInterface plugin = PluginInterface.getInstance();
        assertTrue(plugin.checkApp(main, main.getPackageName()));
        assertFalse(plugin.checkApp(main, "com.example.absent"));
        // An empty package name counts as not installed.
        assertFalse(plugin.checkApp(main, ""));
        assertEquals("1001", GlobalUtils.getMetaDataByKey(main, "ChannelId"));
        assertEquals("http://127.0.0.1:18631/forum", GlobalUtils.getMetaDataByKey(main, "LK_FORUM_URL"));
        // A missing meta-data key gives "" rather than null.
        assertEquals("", GlobalUtils.getMetaDataByKey(main, "NoSuchKey"));
    }

    private MainActivity main() {
        // setup() runs create, start and resume. idle() then delivers the posted init answer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private String login(MainActivity main) {
        PluginInterface.getInstance().TALTEVELLogin(main, new LoginParams(LoginParams.LoginType.COMMON), loginListener());
        waitFor("heard");
        // Clears the log after login so logged() in the caller sees only later lines.
        ShadowLog.clear();
        return heard.remove(0);
    }

    private Listener.LoginListener loginListener() {
        return new Listener.LoginListener() {
            public void onLoginSuccess(AuthInfo authInfo) {
                heard.add("success " + authInfo);
            }

            public void onloginFailed(String info) {
                heard.add("failed " + info);
            }

            public void onLoginCancel() {
                heard.add("cancel");
            }
        };
    }

    private static void idle() {
        // Runs only the tasks due by the looper's current time; it does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String text) {
        // Matches on a substring of any line under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until a listener was heard ("heard") or a log line holds text (10 s at most). */
    private void waitFor(String text) {
        // 200 rounds of 50 ms make up the 10 s limit. Sleeping between rounds gives work on other
        // threads time to post its answer. "heard" is a reserved word here: a log line reading
        // "heard" cannot be waited for.
        for (int i = 0; i < 200; i++) {
            idle();
            if ("heard".equals(text) ? !heard.isEmpty()
                    : ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text))) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not seen: " + text);
    }
}
