/*
 * Entry activity that chooses which activity to start. When relaunched with exactly
 * NEW_TASK|SINGLE_TOP and extras, it hands the same intent to the configured game main activity
 * and finishes. Otherwise it may show a splash for two seconds and then starts either the CMCC
 * entry or the game class, each named by a string resource. Resource names are byte arrays in
 * Define, resolved through getResId.
 */
package com.taltevel.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

public class OKGameLauncherActivity extends Activity {

	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		Logger.d("OKGameLauncherActivity intent=" + intent);
		Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras=" + intent.getExtras());

		Bundle bundle = intent.getExtras();
		// The flag test is exact equality, so any extra flag on the intent sends it down the
		// splash path instead.
		if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags() && bundle != null) {
			//直接跳转到游戏的activity
			if (getResId(Define.gameMainName) != 0) {
				String game_main_class = getString(getResId(Define.gameMainName));
				if (!TextUtils.isEmpty(game_main_class)) {
					intent.setClassName(this, game_main_class);
					// setFlags replaces NEW_TASK|SINGLE_TOP, and REORDER_TO_FRONT brings an
					// existing instance of the game activity forward instead of creating another;
					// the extras travel with the reused intent.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					Logger.d("startActivity: " + game_main_class);
				} else {
					Logger.e("Please configured GameMainActivity tag in the config.xml !");
				}
			} else {
				Logger.e("Need GameMainActivity tag in the config.xml template !");
			}

			// This branch finishes in every case, even when no game class is configured.
			finish();
			return;
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		SplashView spview = new SplashView(this);
		int oritation = Helper.loadSplasView(this, spview);
		// When loadSplasView returns -1000, no splash is shown and the next activity starts at
		// once. Any other value is used as the requested orientation.
		if (oritation == -1000) {
			if (getResId(Define.cmccEnterName) == 0) {
				switch2NextView();
			} else {
				switchCMCCView();
			}
		} else {
			setRequestedOrientation(oritation);
			setContentView(spview);

			// new Handler() binds to the looper of the thread running onCreate, so the switch runs
			// on the UI thread after 2000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getResId(Define.cmccEnterName) == 0) {
						switch2NextView();
					} else {
						switchCMCCView();
					}
				}
			}, 2000);
		}
	}


	private void switch2NextView() {
		// The gameClassName resource must exist: getIdentifier returns 0 when it is absent, and
		// getString(0) throws.
		String activity = getString(getResources().getIdentifier(new String(Define.gameClassName), "string",
				getPackageName()));
		Intent nextIntent;
		String data = getIntent().getDataString();
		// Launch data with this fixed prefix is passed on as the uc_data extra; any other data is
		// dropped.
		if (data != null && data.startsWith("aligames://gamecenter/startapp")) {
			Logger.d("test", "data=" + data);
			nextIntent = new Intent();
			nextIntent.putExtra("uc_data", data);
		} else {
			nextIntent = new Intent();
		}
		nextIntent.setClassName(getPackageName(), activity);
		startActivity(nextIntent);
		finish();
	}


	private void switchCMCCView() {
		String activity = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string",
				getPackageName()));
		Intent nextIntent = new Intent();
		nextIntent.setClassName(getPackageName(), activity);
		startActivity(nextIntent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d("onNewIntent: " + intent);
	}

	/**
	 * Returns 0 when no string resource has that name, and callers test for 0 before calling
	 * getString.
	 */
	private int getResId(byte[] data) {
		return getResources().getIdentifier(new String(data), "string", getPackageName());
	}
}
