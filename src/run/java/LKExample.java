/*
 * Example of the LK SDK as a game uses it: LKInit, LKLogin (the game hands its activity results to
 * LKPlatform.handleActivityResult) and LKPayment, printing what the listeners hear. The pages the
 * SDK opens are driven as a player would: type, tap. The stand-in server plays the passport and pay
 * servers. Run with: mvn -q test -Dtest=LKExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;
import com.taldatec.pay_v1.TaldaTecPayActivity_v1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a library: no game app needed
public class LKExample {

    /** The game's screen: it hands every activity result to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // When the test calls receiveResult on this activity, the result lands here and goes
            // on to LKPlatform with its request code, result code and data.
            LKPlatform.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Written from the pay listener and read by the wait loop at the end; volatile makes the write
     * visible to that loop. Every one of the three outcomes sets it, so the loop stops on success,
     * failure or cancel alike.
     */
    private volatile boolean paid;

    @Test
    public void run() throws Exception {
        // Routes Android log output to stdout, so the SDK's log lines interleave with the ">>> "
        // lines from say.
        ShadowLog.stream = System.out;
        // Needed before userRegister and the login page, which send requests to it.
        standin.StandInServer.ensureStarted();
        // setup() runs create, start and resume, so the game is resumed when the SDK starts its
        // pages from it.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        LKPlatform.LKInit(game, "2471", new LKListener.LKInitListener() {
            public void onInitFinish() { say("init finished, SDK " + LKPlatform.getVersion()); }
            public void onLogoutFinish() { say("logged out"); }
            public void onInitFailed() { say("init failed"); }
            public void onSwitchAccountSuccess(String userName, String userId, String token) { say("switched to " + userName); }
            public void onSwitchAccountFailed(String errorMsg) { say("switch failed"); }
        });

        // a player who has an account on the passport
        LKAccountManager.getInstance().userRegister(game, "player2471", "secret1", "", "", "", "");
        // LKLogin does not log in by itself here. It starts LKAccountActivity, which the following
        // lines take from the shadow and drive.
        LKPlatform.LKLogin(game, "2471", new LKListener.LKLoginListener() {
            public void onLoginSuccess(String userName, String userId, String token) {
                say("login success: " + userName + ", passport id " + userId + ", token " + token);
            }
            public void onLoginFailed(String errorMsg) { say("login failed"); }
            public void onLoginCancel() { say("login cancelled"); }
        });
        // Robolectric only records started activities, so the Intent is taken here to build the
        // page, with whatever extras LKLogin put in it.
        Intent login = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(LKAccountActivity.class, login).setup().get();
        // Runs what the page posted to the main looper during setup, before the fields are filled.
        idle();
        ((EditText) page.getWindow().getDecorView().findViewWithTag("lksdk_login_name")).setText("player2471");
        ((EditText) page.getWindow().getDecorView().findViewWithTag("lksdk_login_password")).setText("secret1");
        // The login answer comes back asynchronously, so the loop below waits for the page to
        // finish.
        page.getWindow().getDecorView().findViewWithTag("lksdk_login_btn").performClick();
        // At most 400 passes of 25 ms, 10 s in all. Each pass sleeps so background work can
        // finish, then idles the main looper so posted results run. If the page never finishes,
        // the run goes on anyway.
        for (int i = 0; i < 400 && !page.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Passes the page's result code to the game as the system would, reaching onActivityResult
        // above; the data Intent is null, so only the code is passed.
        shadowOf(game).receiveResult(login, shadowOf(page).getResultCode(), null);
        LKPlatform.showFloat();
        // Read after login. LKPlatformTest expects "0" and "22:00-08:00" for a freshly registered
        // account.
        say("floating bar showing: " + LKPlatform.isShowing() + ", adult: " + LKPlatform.getAdult()
                + ", forbidden time: " + LKPlatform.getForbiddenTime());

        // Amount 6, server "s1", custom info "order-1". Like LKLogin, LKPayment starts an
        // activity, which is taken from the shadow below.
        LKPlatform.LKPayment(game, 6, "60 gems", "s1", "order-1", new LKListener.LKPayListener() {
            public void onPaySuccess(String merchandiseRecordId) { say("paid: " + merchandiseRecordId); paid = true; }
            public void onPayFailed() { say("pay failed (not paid)"); paid = true; }
            public void onPayCancel() { say("pay cancelled"); paid = true; }
        });
        // Built from the Intent LKPayment started; it is the v1 cashier.
        Activity cashier = Robolectric.buildActivity(TaldaTecPayActivity_v1.class, shadowOf(game).getNextStartedActivity()).setup().get();
        say("cashier open: " + cashier.getClass().getSimpleName());
        // The listener answers later, so the loop below waits up to 10 s for paid.
        cashier.getWindow().getDecorView().findViewWithTag("lksdk_pay_btn_confirm").performClick();
        for (int i = 0; i < 400 && !paid; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    static void idle() {
        // Runs the tasks queued on the main looper up to now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void say(String what) {
        // The prefix sets the example's own lines apart from the log lines streamed to stdout.
        System.out.println(">>> " + what);
    }
}
