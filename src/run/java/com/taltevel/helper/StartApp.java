package com.taltevel.helper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.m648sy.cqzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the game app with its stand-ins: the stand-in server, OKApplication (made by Robolectric
 * from the manifest), the launcher with its 2 s splash, then the activity the launcher asked for.
 * Then it taps the six buttons as a player would and prints what the app logs.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg); // logged while OKApplication started
        }
        ShadowLog.stream = System.out;
        StandInServer.ensureStarted();
        OKGameLauncherActivity launcher = Robolectric.buildActivity(OKGameLauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Log.i("StartApp", "launcher asked for " + next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        tap(main, R.id.main_login, "authInfo:");
        tap(main, R.id.main_enter_game, "onRoleLevelUpgrade");
        tap(main, R.id.main_update_level, "onRoleLevelUpgrade");
        tap(main, R.id.main_pay, "onPayFailed");
        tap(main, R.id.main_logout, "onLogoutSuccess");
        tap(main, R.id.main_exit, "游戏退出成功");
        Log.i("StartApp", "finishing=" + main.isFinishing());
    }

    /** Clicks the button and lets the main thread run until a log line holds the text (at most 10 s). */
    private static void tap(MainActivity main, int id, String text) throws InterruptedException {
        int seen = ShadowLog.getLogs().size();
        Log.i("StartApp", "tap " + main.getResources().getResourceEntryName(id));
        main.findViewById(id).performClick();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(seen, ShadowLog.getLogs().size())) {
                if (item.msg.contains(text)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }
}
