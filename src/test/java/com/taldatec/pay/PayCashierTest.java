/*
 * Drives the two cashier activities against StandInServer, with the trade set straight into
 * TradeInfo's static fields, just as login and LKPayment leave them. Listener callbacks are
 * recorded in calls, so each test compares the exact sequence of success, failed and cancel as a
 * list. The v1 cashier takes an order, signs it and hands it to a payment plug-in that answers
 * unpaid. TaldaTecPayActivity loads the order into a WebView that is never added to a window, and
 * the LastWebView shadow captures that WebView. Other tests cover history paging, a refused order,
 * a failing sign request, no network, and leaving the cashier.
 */
package com.taldatec.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ipaynow.wechatpay.plugin.api.CallResultReceiver;
import com.lk.sdk.Utils;
import com.taldatec.common.AppEnvironment;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.HttpUtil;
import com.taldatec.pay_v1.TaldaTecPayActivity_v1;
import com.taldatec.platform.LKListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PayCashierTest.LastWebView.class)
public class PayCashierTest {

	/** Keeps the WebView that last loaded a page: LKPayWX's page is never added to a window. */
	@Implements(WebView.class)
	public static class LastWebView extends ShadowWebView {
		/**
		 * Static because the WebView cannot be found through any window. It is overwritten on
		 * every loadUrl, so it holds whichever view loaded last.
		 */
		static WebView last;
		@RealObject
		WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Captured before calling super, so the shadow's own record of the URL, read later
			// through getLastLoadedUrl, is still kept.
			last = real;
			super.loadUrl(url);
		}
	}

	private final List<String> calls = new ArrayList<String>();
	/**
	 * nanoTime makes the payer unique, so the history test sees only the seven orders it makes
	 * itself.
	 */
	private final String user = "payer" + System.nanoTime();
	/**
	 * Kept so tests can reach the activity and drive its lifecycle (pause, stop, destroy); open
	 * itself returns only the decor view.
	 */
	private ActivityController<? extends Activity> cashier;

	@Before
	public void setUp() {
		StandInServer.ensureStarted();
		AppEnvironment.initConfig(RuntimeEnvironment.getApplication());
		// as LKPlatform's login result and LKPayment set them
		TradeInfo.mGameId = "2471";
		TradeInfo.mUserName = user;
		TradeInfo.mAmount = 6;
		TradeInfo.mProductName = "60元宝";
		TradeInfo.mServerId = "s1";
		TradeInfo.mCustomInfo = "role7";
		TradeInfo.mPayListener = new LKListener.LKPayListener() {
			public void onPaySuccess(String id) {
				calls.add("success " + id);
			}

			public void onPayFailed() {
				calls.add("failed");
			}

			public void onPayCancel() {
				calls.add("cancel");
			}
		};
	}

	private View open(Class<? extends Activity> type) {
		// setup runs create, start and resume. No Intent is given, so the cashier works only from
		// TradeInfo.
		cashier = Robolectric.buildActivity(type).setup();
		return cashier.get().getWindow().getDecorView();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of idling the main looper and sleeping 20 ms, about 6 s; after that
		// the final assert fails if the condition is still false.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(View root, String tag) {
		return ((TextView) root.findViewWithTag(tag)).getText().toString();
	}

	@Test
	public void cashierV1OrdersSignsAndReportsUnpaidOnce() throws Exception {
		open(TaldaTecPayActivity_v1.class).findViewWithTag("lksdk_pay_btn_confirm").performClick();
		await(() -> !calls.isEmpty());
		// The plug-in's unpaid answer reaches the listener as failed, and the cashier finishes.
		assertEquals(Arrays.asList("failed"), calls);
		assertTrue(cashier.get().isFinishing());
		// the plug-in got the order the server took (600 fen), with the server's signature
		boolean signed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LKSDK")) {
			// Matches the logged request: 6 sent as 600 in mhtOrderAmt, an order number of "LK"
			// plus digits, and a 32-hex-digit MD5 signature at the end.
			signed |= item.msg.matches("请求信息：.*mhtOrderAmt=600&.*mhtOrderNo=LK\\d+&.*&mhtSignature=[0-9a-f]{32}&mhtSignType=MD5");
		}
		assertTrue(signed);
		// Tearing the cashier down after the answer must not report again; the size check shows
		// onPayFailed ran exactly once.
		cashier.pause().stop().destroy();
		assertEquals(1, calls.size());
	}

	@Test
	public void cashierV2ShowsOrderAndItsHiddenPageLoadsTheOrder() throws Exception {
		TradeInfo.mCustomInfo = "role 7&vip";
		View root = open(TaldaTecPayActivity.class);
		assertEquals(user + " 6 60元宝", text(root, "lksdk_pay_account") + " " + text(root, "lksdk_pay_amount") + " "
				+ text(root, "lksdk_pay_product"));
		root.findViewWithTag("lksdk_pay_btn_confirm").performClick();
		// Tapping confirm shows a progress dialog while the hidden page loads.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		String url = shadowOf(LastWebView.last).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Constants.PAY_LK_WX_BASE_URL + "?passportName=" + user + "&"));
		// the server takes that order and sends the page on to WeChat, which the page hands over
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// Fetched directly with redirects off, so the 302 and its Location header can be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String weixin = page.getHeaderField("Location");
		// The Location is handed to the page's WebViewClient as if the WebView were redirected. It
		// returns true, closes the progress dialog, and starts an activity whose data is that URL.
		assertTrue(shadowOf(LastWebView.last).getWebViewClient().shouldOverrideUrlLoading(LastWebView.last, weixin));
		assertFalse(progress.isShowing());
		assertEquals(weixin, shadowOf(cashier.get()).getNextStartedActivity().getDataString());
		// a page that never sends the player on: the wait can be left
		root.findViewWithTag("lksdk_pay_btn_confirm").performClick();
		// Back on the progress dialog closes it, so a page that never redirects does not hold the
		// player.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void historyShowsFirstPageThenNextOnLoadMore() throws Exception {
		Map<String, String> order = new HashMap<String, String>();
		order.put("method", "charging");
		order.put("passportName", user);
		order.put("gameId", "2471");
		order.put("chargeMoney", "6");
		for (int i = 0; i < 7; i++) {
			// Each of the seven orders posted straight to the pay server carries a key from
			// Utils.orderToken over the game id and the current time, Base64 encoded.
			byte[] token = Utils.orderToken(RuntimeEnvironment.getApplication(), "2471", "" + System.currentTimeMillis());
			order.put("key", Base64.getEncoder().encodeToString(token));
			HttpUtil.postClient(AppEnvironment.getBasePayUrl() + Constants.PAY_WX_URL, order);
		}
		open(TaldaTecPayActivity_v1.class).findViewWithTag("lksdk_pay_history").performClick();
		View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The first load shows 5 of the 7 records; tapping the charge-record view loads the rest.
		await(() -> "5".equals(text(page, "lksdk_history_record_amount")));
		page.findViewWithTag("lksdk_history_charge_record").performClick();
		await(() -> "7".equals(text(page, "lksdk_history_record_amount")));
		ListView list = page.findViewWithTag("lksdk_history_payrecord_listview");
		assertEquals(7, list.getAdapter().getCount());
		// Position 6 is the seventh and last record, and each order was for 6.
		assertEquals("6", text(list.getAdapter().getView(6, null, list), "lksdk_record_amount"));
	}

	@Test
	public void refusedOrderOrFailedSignShowsMessageAndButtonStaysUsable() throws Exception {
		// A negative amount is refused with a toast. No listener call follows, the button is
		// enabled again and the progress dialog is closed, so the player can retry.
		TradeInfo.mAmount = -6;
		View button = open(TaldaTecPayActivity_v1.class).findViewWithTag("lksdk_pay_btn_confirm");
		button.performClick();
		await(() -> "充值金额无效".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(button.isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(calls.isEmpty());

		TradeInfo.mAmount = 6;
		ShadowLog.clear();
		button = open(TaldaTecPayActivity_v1.class).findViewWithTag("lksdk_pay_btn_confirm");
		button.performClick();
		// Polls the log for up to about 3 s without idling the main looper, until the order
		// request has been logged, so the sign request is still ahead when the URL changes.
		for (int i = 0; i < 300 && ShadowLog.getLogsForTag("LKSDK").stream().noneMatch(l -> l.msg.startsWith("Obtian order info")); i++) {
			Thread.sleep(10);
		}
		// the order is on its way; the sign request after it finds no server
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("LK_PAY_URL", "http://127.0.0.1:1/");
		AppEnvironment.initConfig(RuntimeEnvironment.getApplication());
		await(() -> "获取订单信息失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(button.isEnabled());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void noNetworkOffersTheSettings() throws Exception {
		View root = open(TaldaTecPayActivity_v1.class);
		// A null active network makes the device look offline to the cashier.
		shadowOf(cashier.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		root.findViewWithTag("lksdk_pay_btn_confirm").performClick();
		// the order is taken first, behind a progress dialog
		await(() -> "网络状态".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's positive button opens the wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(cashier.get()).getNextStartedActivity().getAction());
	}

	@Test
	public void leavingReportsCancelAndAPaidAnswerReportsItsOrder() {
		open(TaldaTecPayActivity.class);
		// Back on TaldaTecPayActivity reports cancel; tearing it down afterwards adds nothing
		// more.
		cashier.get().onBackPressed();
		cashier.pause().stop().destroy();
		assertEquals(Arrays.asList("cancel"), calls);
		open(TaldaTecPayActivity_v1.class);
		// A PAID result for "LK42" through the PayResult singleton reports success with that id
		// and finishes the open v1 cashier.
		PayResult.getInstence().onCallResult("LK42", CallResultReceiver.PAID);
		assertTrue(cashier.get().isFinishing());
		cashier.pause().stop().destroy();
		assertEquals(Arrays.asList("cancel", "success LK42"), calls);
	}
}
