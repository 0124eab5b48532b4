/*
 * Checks that handling the "getAccountByMac" Intent in AccountIntentService stores the device's
 * account locally once. After a register, the handled Intent leaves that user as the last stored
 * user, with type 1 and bind state 2, and sets the preference "com.taldatec.obtain.account" to
 * "false". A second name registered later does not replace it. With nothing registered, nothing is
 * stored and the preference stays unset. setUpSdk gives each test a fresh random ANDROID_ID.
 */
package com.taldatec.account.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.common.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountIntentServiceTest {
	Context ctx;

	@Before
	public void setUp() {
		ctx = LKAccountManagerTest.setUpSdk();
	}

	static void run() {
		Intent intent = new Intent("getAccountByMac");
		// onHandleIntent is called directly on the created service, so the work runs on the test
		// thread and is in the database when run returns.
		Robolectric.buildIntentService(AccountIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	static UserInfo lastUser(Context ctx) {
		DBManager dm = new DBManager(ctx);
		try {
			return dm.getLastUser();
		} finally {
			// Closed in finally, so the database is released even when getLastUser throws.
			dm.closeDB();
		}
	}

	@Test
	public void deviceAccountsStoredOnce() throws Exception {
		// nanoTime keeps the name apart from accounts made by other tests and earlier runs.
		String first = "d" + System.nanoTime();
		LKAccountManager.getInstance().userRegister(ctx, first, "pw1", "", "", "", "");
		run();
		UserInfo stored = lastUser(ctx);
		assertEquals(first, stored.getUserName());
		assertEquals(1, stored.getUserType());
		assertEquals(2, stored.getBindState());
		assertEquals("false", PreferenceHelper.getPreference(ctx, "com.taldatec.obtain.account"));

		LKAccountManager.getInstance().userRegister(ctx, first + "b", "pw1", "", "", "", "");
		run();
		// The second registered account is on the same device, yet the stored user is still the
		// first one.
		assertEquals(first, lastUser(ctx).getUserName());
	}

	@Test
	public void failedLookupStoresNothing() {
		run();
		assertNull(lastUser(ctx));
		assertNull(PreferenceHelper.getPreference(ctx, "com.taldatec.obtain.account"));
	}
}
