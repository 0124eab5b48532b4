/*
 * Exercises LKAccountManager's calls against StandInServer. Each call returns a JSON string whose
 * resultCode is 1 on success and a negative code with a msg otherwise. setUpSdk prepares a device
 * as LKInit would: a random ANDROID_ID, the config read from the application, game and app id
 * "2471", and the loaded public key. AccountIntentServiceTest reuses setUpSdk. Random names and
 * phone numbers keep each test's accounts apart, so no test depends on another's order. SMS codes
 * are read from the msgCode of the server's answers, not typed.
 */
package com.taldatec.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.taldatec.common.AppEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Random;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LKAccountManagerTest {
	static final Random RANDOM = new Random();
	final LKAccountManager am = LKAccountManager.getInstance();
	Context ctx;

	/** A fresh device and the SDK set up as LKInit does. */
	static Context setUpSdk() {
		StandInServer.ensureStarted();
		Context ctx = RuntimeEnvironment.getApplication();
		// A new ANDROID_ID on each call gives every test a fresh device identity.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + RANDOM.nextLong());
		AppEnvironment.initConfig(ctx);
		AppEnvironment.getInstance().setAppId("2471");
		AppEnvironment.gameId = "2471";
		// Done here, before any account call, just as LKInit does.
		RSAUtils.loadPublicKey(UrlConfig.PUBLIC_KEY);
		return ctx;
	}

	@Before
	public void setUp() {
		ctx = setUpSdk();
	}

	static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	static int code(String s) throws Exception {
		return json(s).getInt("resultCode");
	}

	static String name() {
		return "u" + Math.abs(RANDOM.nextInt());
	}

	static String phone() {
		// Gives 11 digits: 10000000 + nextInt(90000000) lies between 10000000 and 99999999, so
		// "139" plus eight digits, e.g. "13912345678".
		return "139" + (10000000 + RANDOM.nextInt(90000000));
	}

	@Test
	public void registerByNameThenLogin() throws Exception {
		String n = name();
		assertEquals(1, code(am.userRegister(ctx, n, "pw1", "", "", "", "")));
		JSONObject taken = json(am.userRegister(ctx, n, "pw1", "", "", "", ""));
		// Registering the same name a second time is refused with -1002.
		assertEquals(-1002, taken.getInt("resultCode"));
		assertEquals("name taken", taken.getString("msg"));
		JSONObject login = json(am.userLogin(ctx, n, "pw1", "1"));
		assertEquals(1, login.getInt("resultCode"));
		assertEquals(1, login.getInt("type"));
		assertEquals(2, login.getInt("state"));
		assertEquals("0", login.getString("adult"));
		assertEquals("22:00-08:00", login.getString("forbiddentime"));
		assertFalse(login.getString("token").isEmpty() || login.getString("passportId").isEmpty());
		// A fresh random name has no passport, so login answers -1001.
		JSONObject unknown = json(am.userLogin(ctx, name(), "pw1", "1"));
		assertEquals(-1001, unknown.getInt("resultCode"));
		assertEquals("passport not found", unknown.getString("msg"));
	}

	@Test
	public void registerByPhoneThenResetPassword() throws Exception {
		String p = phone();
		String sms = json(am.sendSMSForPhoneReg(p)).getString("msgCode");
		JSONObject wrong = json(am.userRegisterForPhone(ctx, p, "pw1", "000000", "", "", ""));
		assertEquals(-1003, wrong.getInt("resultCode"));
		assertEquals("wrong code", wrong.getString("msg"));
		assertEquals(1, code(am.userRegisterForPhone(ctx, p, "pw1", sms, "", "", "")));
		// State 1 means a phone is bound, which registering by phone does; bindPhoneThenRealName
		// sees 2 for an account registered by name.
		assertEquals(1, json(am.isBindPhoneNum(p)).getInt("state"));

		String reset = json(am.sendMsgForModifyUserPwd(ctx, p, p)).getString("msgCode");
		assertEquals(1, code(am.verifyValidCode(p, reset)));
		assertEquals(1, code(am.phoneModifyUserPWD(ctx, p, "pw2", reset)));
		// A reset code works once: reusing it after a successful change is refused with -1003.
		// directModifyUserPWD with the current password "pw2" still succeeds.
		assertEquals(-1003, code(am.phoneModifyUserPWD(ctx, p, "pw3", reset)));
		assertEquals(1, code(am.directModifyUserPWD(ctx, p, "pw2", "pw3")));
	}

	@Test
	public void guestBecomesPassportListedForDevice() throws Exception {
		// The guest from Utils.id(ctx) has type 0. Binding it to a name makes it an official type
		// 1 account, and getInfoByMac then lists it first for this device.
		JSONObject guest = json(am.getGuestAccount("2471", com.taldatec.common.Utils.id(ctx), "", ""));
		assertEquals(0, guest.getInt("type"));
		String n = name();
		assertEquals(1, code(am.bindPassport(ctx, guest.getString("passportName"), n, "", "pw1")));
		assertEquals(1, json(am.userLogin(ctx, n, "pw1", "1")).getInt("type"));
		JSONObject own = json(am.getInfoByMac(ctx)).getJSONArray("passport").getJSONObject(0);
		assertEquals(n, own.getString("passportName"));
		assertEquals("1", own.getString("type"));
	}

	@Test
	public void bindPhoneThenRealName() throws Exception {
		String n = name(), p = phone();
		am.userRegister(ctx, n, "pw1", "", "", "", "");
		assertEquals(2, json(am.isBindPhoneNum(n)).getInt("state"));
		// With no phone bound, the real-name code cannot be sent, which gives -1006.
		assertEquals(-1006, code(am.sendCodeForModifyIdInfo(n, "pw1")));
		String bind = json(am.bindUserSendMessage(ctx, n, "pw1", p)).getString("msgCode");
		// The code was sent for p, so using it with another number fails with -1003.
		assertEquals(-1003, code(am.bindPhoneForUser(ctx, n, "pw1", phone(), bind)));
		assertEquals(1, code(am.bindPhoneForUser(ctx, n, "pw1", p, bind)));
		assertEquals(p, json(am.isBindPhoneNum(n)).getString("phoneNum"));

		assertEquals(1, code(am.isModifyIDInfos(n)));
		String sms = json(am.sendCodeForModifyIdInfo(n, "pw1")).getString("msgCode");
		assertEquals(1, code(am.modifyIdInfos(ctx, n, "pw1", "110101199001011234", "张三", sms)));
		// Once the ID details are set, isModifyIDInfos refuses with -1417, and login then reports
		// the account as adult "1".
		assertEquals(-1417, code(am.isModifyIDInfos(n)));
		assertEquals("1", json(am.userLogin(ctx, n, "pw1", "1")).getString("adult"));
	}

	@Test
	public void serverConfigAndRemainTime() throws Exception {
		assertEquals(1, code(am.getServerConfig(ctx, "2471")));
		String id = json(am.userRegister(ctx, name(), "pw1", "", "", "", "")).getString("passportId");
		JSONObject left = json(am.getUserRemainTime(ctx, id, "2471", "1"));
		assertEquals(1, left.getInt("resultCode"));
		// 5400 is the remaining time the server reports for a new account.
		assertEquals("5400", left.getString("remainTime"));
	}
}
