/*
 * Fetches the accounts that the server has bound to this device and stores them in the local
 * database. onHandleIntent runs on the IntentService worker thread and acts only on the
 * "getAccountByMac" action. getAccountByMac checks a preference flag, then calls
 * LKAccountManager.getInfoByMac and parses the JSON reply. It hands the kept entries to
 * DBManager.add and sets the flag so that later intents return early.
 */
package com.taldatec.account.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Base64;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.common.Logger;
import com.taldatec.common.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过网络获取设备ID绑定的账号的逻辑类
 */
public class AccountIntentService extends IntentService {
	public AccountIntentService() {
		super("AccountIntentService");
	}

	/**
	 * IntentService会使用单独的线程来顺序执行请求的任务
	 * 
	 * @param intent 请求的intent，action为"getAccountByMac"时获取账号
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("getAccountByMac".equals(action)) {
				getAccountByMac();
			}
		}
	}

	/**
	 * 通过网络获取设备ID绑定的账号
	 */
	private void getAccountByMac() {
		String status = PreferenceHelper.getPreference(getApplicationContext(), "com.taldatec.obtain.account");
		// The flag reads inverted: the string "false" means the fetch has already been stored. A
		// missing value or any other value allows another attempt.
		if (status != null && status.equals("false")) {
			Logger.d("Has been from network access to accounts !");
			return;
		}
		DBManager dm = new DBManager(getApplicationContext());
		try {
			String jsonStr = LKAccountManager.getInstance().getInfoByMac(getBaseContext());
			JSONObject jsonObject = new JSONObject(jsonStr);
			// resultCode is read as a string and then parsed, so a missing key or non-numeric text
			// throws into the catch block. In that case nothing is stored and the flag stays
			// unset.
			int resultCode = Integer.parseInt(jsonObject.getString("resultCode"));
			UserInfo ui = null;
			if (resultCode == 1) {
				List<UserInfo> userInfo = new ArrayList<UserInfo>();
				JSONArray ja = jsonObject.getJSONArray("passport");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jj = ja.getJSONObject(i);
					ui = new UserInfo();
					// Type "1" entries are kept with no password, and their state becomes the bind
					// state. Type "0" entries are kept only when state is "2"; their password is
					// decrypted through RSAUtils and stored Base64-encoded. Any other type is
					// skipped, so {type:"0", state:"1"} is dropped.
					if ("1".equals(jj.optString("type"))) {
						ui.setUserName(jj.optString("passportName"));
						ui.setUserType(Integer.valueOf(jj.optString("type")));
						ui.setBindState(jj.optInt("state"));
					} else if ("0".equals(jj.optString("type"))) {
						if (!"2".equals(jj.optString("state"))) {
							continue;
						}
						ui.setUserName(jj.optString("passportName"));
						String newpassword = jj.optString("password");
						ui.setPassword(Base64.encodeToString(RSAUtils.decryptWithRSA(newpassword).getBytes(), Base64.DEFAULT));
						ui.setUserType(Integer.valueOf(jj.optString("type")));
					} else {
						continue;
					}
					userInfo.add(ui);
				}
				dm.add(userInfo);
				// This runs only when add returns without throwing, and also when the list is
				// empty. A failure before this point leaves the flag unset, so the next intent
				// retries.
				PreferenceHelper.setPreference(getApplicationContext(), "com.taldatec.obtain.account", "false");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed on every path after it is opened, including exceptions; the
			// early return above happens before DBManager is created.
			dm.closeDB();
		}
	}
}
