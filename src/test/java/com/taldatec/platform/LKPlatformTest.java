/*
 * Exercises LKPlatform's public calls end to end. The test class is itself the listener for every
 * callback and records each one in heard as a short word, so a test checks the order of events as
 * a string such as "[init, login name]". setUp clears login, builds a resumed host activity and
 * calls LKInit, so heard begins with init. Started pages are only recorded: page() builds the
 * recorded LKAccountActivity, and end() waits for it to finish and passes its result code to
 * handleActivityResult. meta() edits the manifest meta-data in place; initConfig or LKInit runs
 * again where a value is read only there.
 */
package com.taldatec.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.widget.HintAntiToPayDialog;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Utils;
import com.taldatec.pay.TaldaTecPayActivity;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay_v1.TaldaTecPayActivity_v1;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a library: no game app needed
public class LKPlatformTest implements LKListener.LKInitListener, LKListener.LKLoginListener, LKListener.LKLogoutListener,
        LKListener.LKBindPhoneListener, LKListener.LKPayListener, LKListener.LKQuitListener, LKListener.LKRemainTimeListener {

    /**
     * NEED_LOGIN and SENT are toast texts the tests compare verbatim: one for a page that needs
     * login, one for a code that has been sent.
     */
    static final String PW = "pw123456", PHONE = "13800000001", NEED_LOGIN = "请登录后再操作", SENT = "验证码已发送";
    final List<String> heard = new ArrayList<>();
    /**
     * The host activity: the SDK starts its pages from it, and the floating bar is added to its
     * content view.
     */
    Activity game;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // Login state lives in the AppEnvironment singleton and outlasts a test, so it is cleared
        // before LKInit.
        AppEnvironment.getInstance().setLogin(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LKPlatform.LKInit(game, "2471", this);
    }

    @Test
    public void initKeepsConfigStartsServiceAndAnswers() {
        // LKInit answers at once: init is already heard without idling.
        assertEquals("[init]", heard.toString());
        assertEquals("您使用的是测试环境，请勿充值！", ShadowToast.getTextOfLatestToast());
        // The service is only recorded, not run; its action shows that LKInit asked for the
        // device's accounts.
        assertEquals("getAccountByMac", shadowOf(game).getNextStartedService().getAction());
        assertTrue(AppEnvironment.screenWidth > 0 && AppEnvironment.getConfig().isShowFloat());
        // After init the floating bar exists but is hidden until login.
        assertFalse(LKPlatform.newLKFloatingBar.isShowing());
        // An empty game id throws and reports nothing, so heard is unchanged.
        assertThrows(IllegalArgumentException.class, () -> LKPlatform.LKInit(game, "", this));
        assertEquals("[init]", heard.toString());
    }

    // Typed, then the stored account logs in by itself
    @Test
    public void loginTypedThenAuto() throws Exception {
        String name = official();
        login(name);
        assertEquals("[init, login " + name + "]", heard.toString());
        assertTrue(AppEnvironment.getInstance().isLogin() && !AppEnvironment.getInstance().getToken().isEmpty());
        // With the account stored, a second LKLogin needs no typing: the page finishes by itself
        // and reports the same name again.
        LKPlatform.LKLogin(game, "2471", this);
        end(page());
        assertEquals("[init, login " + name + ", login " + name + "]", heard.toString());
    }

    @Test
    public void loginRefusedOrWithoutListener() throws Exception {
        // With a null listener, LKLogin starts no page at all.
        LKPlatform.LKLogin(game, "2471", null);
        assertNull(shadowOf(game).getNextStartedActivity());
        // "nobody" is never registered, so the typed login is reported as failed and the login
        // flag stays off.
        login("nobody");
        assertEquals("[init, failed]", heard.toString());
        assertFalse(AppEnvironment.getInstance().isLogin());
    }

    // After logout the login page waits for the player
    @Test
    public void logoutStopsAutoLogin() throws Exception {
        String name = official();
        login(name);
        LKPlatform.LKLogout(game, this);
        assertFalse(AppEnvironment.getInstance().isLogin());
        LKPlatform.LKLogin(game, "2471", this);
        Activity page = page();
        // Leaves 300 ms and an idle for any automatic login; the page must still be open, with the
        // last name filled in.
        Thread.sleep(300);
        idle();
        assertFalse(page.isFinishing());
        assertEquals(name, text(page, "lksdk_login_name"));
        assertEquals("[init, login " + name + ", logout]", heard.toString());
    }

    @Test
    public void pagesNeedLogin() {
        LKPlatform.LKUserCenter(game);
        LKPlatform.LKBindPhone(game, this);
        LKPlatform.LKForum();
        assertEquals(NEED_LOGIN, ShadowToast.getTextOfLatestToast());
        // shownToastCount also counts LKInit's toast, hence the minus 1: each of the three calls
        // showed one toast.
        assertEquals(3, ShadowToast.shownToastCount() - 1);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void userCenterSwitchesAndLogsOut() throws Exception {
        String other = official();
        // Logs in with a fresh account; other is a second registered account to switch to.
        login(official());
        LKPlatform.LKUserCenter(game);
        Activity page = page();
        click(page, "lksdk_ucenter_switch");
        // Only the name is typed; every account shares PW.
        type(page, "lksdk_login_name", other);
        click(page, "lksdk_login_btn");
        end(page);
        // After the switch, TradeInfo's user id follows the new passport id.
        assertEquals(AppEnvironment.getInstance().getPassportId(), TradeInfo.mUserId);
        LKPlatform.LKUserCenter(game);
        page = page();
        assertEquals(other, text(page, "lksdk_ucenter_name"));
        click(page, "lksdk_ucenter_logout");
        end(page);
        // Index 2 is the switch, after init and login. Index 3 is the logout from the user center,
        // which comes as onLogoutFinish and not onLogout.
        assertEquals("switch " + other, heard.get(2));
        assertEquals("logoutFinish", heard.get(3));
        assertFalse(AppEnvironment.getInstance().isLogin());
    }

    // Official without phone, official with phone, guest
    @Test
    public void bindPhoneInThreeCases() throws Exception {
        String name = official();
        login(name);
        LKPlatform.LKBindPhone(game, this);
        Activity page = page();
        type(page, "lksdk_bind_phone", PHONE);
        click(page, "lksdk_bind_send");
        await(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        // A second send through LKAccountManager returns the code as msgCode, and that code is the
        // one typed.
        type(page, "lksdk_bind_code", code(LKAccountManager.getInstance().bindUserSendMessage(game, name, PW, PHONE)));
        click(page, "lksdk_bind_confirm");
        end(page);
        // With a phone bound, LKBindPhone opens no page and reports bind again at once.
        LKPlatform.LKBindPhone(game, this);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[init, login " + name + ", bind " + name + ", bind " + name + "]", heard.toString());
        // A guest gets a name-and-password form instead. Confirming makes it official (type 1),
        // its new name also goes to TradeInfo, and the page then shows the phone field.
        login(guest());
        LKPlatform.LKBindPhone(game, this);
        Activity bind = page();
        type(bind, "lksdk_bind_name", "from" + name);
        type(bind, "lksdk_bind_password", PW);
        click(bind, "lksdk_bind_account_confirm");
        await(() -> AppEnvironment.getInstance().getUserInfo().getUserType() == 1);
        assertEquals("from" + name, AppEnvironment.getInstance().getUserInfo().getUserName());
        assertEquals("from" + name, TradeInfo.mUserName);
        await(() -> view(bind, "lksdk_bind_phone") != null);
    }

    @Test
    public void forumShowsConfiguredUrl() throws Exception {
        login(official());
        LKPlatform.LKForum();
        WebView web = (WebView) ((ViewGroup) page().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18631/forum", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void quitCancelOrConfirm() {
        // Login is set directly; confirming quit clears it.
        AppEnvironment.getInstance().setLogin(true);
        LKPlatform.LKQuit(game, this);
        // The negative button reports cancel and the positive one reports quit, which gives the
        // order in the assert below.
        dialog(AlertDialog.BUTTON_NEGATIVE);
        LKPlatform.LKQuit(game, this);
        dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[init, cancel, quit]", heard.toString());
        assertFalse(AppEnvironment.getInstance().isLogin());
    }

    @Test
    public void remainTimeAdultForbiddenTimeVersion() throws Exception {
        login(official());
        LKPlatform.getRemainTime("1", this);
        assertEquals("remain 1 5400", heard.get(2));
        assertEquals("0", LKPlatform.getAdult());
        assertEquals("22:00-08:00", LKPlatform.getForbiddenTime());
        assertEquals("v2.4.4.3", LKPlatform.getVersion());
    }

    @Test
    public void floatingBarFollowsLoginAndHost() throws Exception {
        LKPlatform.mIsFirstInitFloatBtn = false;
        login(official());
        LKPlatform.showFloat();
        assertTrue(LKPlatform.isShowing());
        // onPause hides the bar. onResume brings it back only after a delay: still hidden at 2900
        // ms, shown by 3000 ms.
        LKPlatform.onPause();
        assertFalse(LKPlatform.isShowing());
        LKPlatform.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(LKPlatform.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(LKPlatform.isShowing());
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        // The bar is the last child of the host's content view; tapping it starts the account page
        // with action "UCenterFragment".
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals("UCenterFragment", shadowOf(game).getNextStartedActivity().getStringExtra("action"));
    }

    // Guest and official reach the cashier, whose order the WX plug-in leaves unpaid
    @Test
    public void payReachesCashierUnpaid() throws Exception {
        // Both a guest and an official account reach the cashier, and each time the plug-in
        // answers unpaid.
        login(guest());
        pay(6, "gems");
        assertEquals("payFailed", cashier());
        login(official());
        pay(6, "gems");
        assertEquals("payFailed", cashier());
    }

    // the manifest's TALDATEC_PAYMENT_VERSION picks the cashier; an unknown version, no amount or no product: nothing
    @Test
    public void payVersionAmountAndProduct() throws Exception {
        login(official());
        meta("TALDATEC_PAYMENT_VERSION", "2");
        pay(6, "gems");
        // Version "2" picks TaldaTecPayActivity, while payReachesCashierUnpaid gets
        // TaldaTecPayActivity_v1.
        assertEquals(TaldaTecPayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Amount 0, an empty product and version "3" each start nothing. Any of them would have
        // queued an Intent, so the final null check covers all three.
        pay(0, "gems");
        pay(6, "");
        meta("TALDATEC_PAYMENT_VERSION", "3");
        pay(6, "gems");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // Under imposed anti-addiction a guest may not pay; an official account pays after its real name
    @Test
    public void imposedAntiDeniesGuestAndLeadsOfficialToRealName() throws Exception {
        meta("LK_IMPOSED_ANTI", "true");
        // LKInit runs again after LK_IMPOSED_ANTI is set.
        LKPlatform.LKInit(game, "2471", this);
        login(guest());
        pay(6, "gems");
        assertEquals("游客账号不能充值，请先绑定为正式账号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        String name = official();
        LKAccountManager m = LKAccountManager.getInstance();
        // A phone is bound first, since without one the real-name code cannot be sent (-1006 in
        // LKAccountManagerTest).
        m.bindPhoneForUser(game, name, PW, PHONE, code(m.bindUserSendMessage(game, name, PW, PHONE)));
        login(name);
        pay(6, "gems");
        // Without a real name, the official account gets HintAntiToPayDialog, and its positive
        // button opens the real-name page.
        await(() -> ShadowDialog.getLatestDialog() instanceof HintAntiToPayDialog);
        dialog(AlertDialog.BUTTON_POSITIVE);
        Activity page = page();
        type(page, "lksdk_anti_name", "张三");
        type(page, "lksdk_anti_idcode", "11010119900101123X");
        click(page, "lksdk_anti_send");
        await(() -> SENT.equals(ShadowToast.getTextOfLatestToast()));
        type(page, "lksdk_anti_code", code(m.sendCodeForModifyIdInfo(name, PW)));
        click(page, "lksdk_anti_confirm");
        await(page::isFinishing);
        pay(6, "gems");
        // Once the real name is set, the cashier is started only after a wait, so it is polled for
        // and then taken.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(TaldaTecPayActivity_v1.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        meta("LK_ACCOUNT_URL", "http://127.0.0.1:1/"); // the query fails: denied all the same
        // initConfig runs again so the unreachable LK_ACCOUNT_URL is used by the next payment.
        AppEnvironment.initConfig(game);
        pay(6, "gems");
        await(() -> ShadowDialog.getLatestDialog() instanceof HintAntiToPayDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    // ---- helpers ----

    String official() throws Exception {
        // nanoTime keeps names unique across tests and runs; every account uses PW.
        String name = "lk" + System.nanoTime();
        LKAccountManager.getInstance().userRegister(game, name, PW, "", "", "", "");
        return name;
    }

    String guest() throws Exception {
        // Utils.id(game) ties the guest to this device.
        return new JSONObject(LKAccountManager.getInstance().getGuestAccount("2471", Utils.id(game), "", "")).getString("passportName");
    }

    /**
     * Edits the installed package's meta-data in place; the SDK sees the new value from then on.
     */
    void meta(String key, String value) {
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    static String code(String answer) throws Exception {
        return new JSONObject(answer).getString("msgCode");
    }

    /** Logs out, then logs name in on the login page that LKLogin opens. */
    void login(String name) throws Exception {
        // Logging out first, with no listener, stops the page from logging in by itself and puts
        // no logout into heard.
        LKPlatform.LKLogout(game, null);
        LKPlatform.LKLogin(game, "2471", this);
        Activity page = page();
        type(page, "lksdk_login_name", name);
        type(page, "lksdk_login_password", PW);
        click(page, "lksdk_login_btn");
        end(page);
    }

    void pay(int amount, String product) {
        LKPlatform.LKPayment(game, amount, product, "s1", "c1", this);
        // Idles so the toast, dialog or started activity that LKPayment posts exists before the
        // checks.
        idle();
    }

    /** The cashier that LKPayment started: pay, and wait for the answer. */
    String cashier() throws Exception {
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity cashier = Robolectric.buildActivity(TaldaTecPayActivity_v1.class, intent).setup().get();
        // The size before the tap lets the first new callback be returned, whatever was heard
        // earlier.
        int before = heard.size();
        click(cashier, "lksdk_pay_btn_confirm");
        await(() -> heard.size() > before);
        return heard.get(before);
    }

    /** The account page that the last call started. */
    Activity page() {
        Activity page = Robolectric.buildActivity(LKAccountActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return page;
    }

    /** Waits for the page to end and hands its result to LKPlatform, as the game's onActivityResult does. */
    void end(Activity page) throws Exception {
        await(page::isFinishing);
        // Request code 1 is passed with a null data Intent, so only the result code reaches the
        // SDK.
        LKPlatform.handleActivityResult(1, shadowOf(page).getResultCode(), null);
    }

    static void await(BooleanSupplier done) throws Exception {
        // At most 400 rounds of a 25 ms sleep and an idle, 10 s in all, before the assert.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View view(Activity page, String tag) {
        return page.getWindow().getDecorView().findViewWithTag(tag);
    }

    static String text(Activity page, String tag) {
        return ((android.widget.TextView) view(page, tag)).getText().toString();
    }

    static void type(Activity page, String tag, String text) {
        ((EditText) view(page, tag)).setText(text);
    }

    /**
     * The latest dialog must be an AlertDialog; after the click, idling lets what the button posts
     * run.
     */
    static void dialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static void click(Activity page, String tag) {
        view(page, tag).performClick();
        idle();
    }

    public void onInitFinish() { heard.add("init"); }
    public void onLogoutFinish() { heard.add("logoutFinish"); }
    public void onInitFailed() { heard.add("initFailed"); }
    public void onSwitchAccountSuccess(String userName, String userId, String token) { heard.add("switch " + userName); }
    public void onSwitchAccountFailed(String errorMsg) { heard.add("switchFailed"); }
    public void onLoginSuccess(String userName, String userId, String token) { heard.add("login " + userName); }
    public void onLoginFailed(String errorMsg) { heard.add("failed"); }
    public void onLoginCancel() { heard.add("loginCancel"); }
    /**
     * onLogout comes from the listener given to LKLogout, while onLogoutFinish comes through the
     * init listener.
     */
    public void onLogout() { heard.add("logout"); }
    public void onBindPhone(String userName) { heard.add("bind " + userName); }
    public void onPaySuccess(String id) { heard.add("paid"); }
    public void onPayFailed() { heard.add("payFailed"); }
    public void onPayCancel() { heard.add("payCancel"); }
    public void onQuit() { heard.add("quit"); }
    public void onCancel() { heard.add("cancel"); }
    public void onRemainTime(int resultCode, String remainTime) { heard.add("remain " + resultCode + " " + remainTime); }
}
