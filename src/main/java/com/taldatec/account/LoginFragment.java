/*
 * Runs the login page. It pre-fills the last saved account from the database and, when allowed,
 * submits at once. It sends the login through LKAccountActivity.request. On success it stores the
 * session token, passport id and user in AppEnvironment, saves the account and some preferences,
 * and finishes with a result code. In switch mode, a failure ends the activity with LOGIN_FAILED
 * and a success ends it with SWITCH_ACCOUNT instead of LOGIN_SUCCESS.
 */
package com.taldatec.account;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldatec.account.db.DBManager;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.platform.LKListener;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 页面：登录。填入数据库中最后一个账号，autoLogin为"true"时自动登录；
 * 从用户中心切换账号进入时（参数switch）不自动登录，成功后以SWITCH_ACCOUNT结束
 */
@SuppressWarnings("deprecation")
public class LoginFragment extends Fragment implements View.OnClickListener {

	private EditText mName;
	private EditText mPassword;

	/**
	 * 用户中心切换账号时使用的登录页
	 */
	public static LoginFragment forSwitch() {
		LoginFragment page = new LoginFragment();
		Bundle args = new Bundle();
		args.putBoolean("switch", true);
		page.setArguments(args);
		return page;
	}

	private boolean isSwitch() {
		// Pages created without arguments, for example by LKAccountActivity's default, count as
		// normal login.
		return getArguments() != null && getArguments().getBoolean("switch");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = ((LKAccountActivity) getActivity()).inflate(inflater, container, "lksdk_account_login");
		mName = (EditText) view.findViewWithTag("lksdk_login_name");
		mPassword = (EditText) view.findViewWithTag("lksdk_login_password");
		view.findViewWithTag("lksdk_login_btn").setOnClickListener(this);
		// The manager is closed right after the one read, because each DBManager holds its own
		// open database.
		DBManager dm = new DBManager(getActivity());
		UserInfo last = dm.getLastUser();
		dm.closeDB();
		if (last != null) {
			mName.setText(last.getUserName());
			mPassword.setText(LKAccountActivity.decodePassword(last.getPassword()));
			// Auto login calls onClick directly with the root view. onClick ignores its argument
			// and reads only the filled-in fields.
			if (!isSwitch() && "true".equals(PreferenceHelper.getPreference(getActivity(), "autoLogin"))) {
				Logger.d("Auto login " + last.getUserName());
				onClick(view);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		final String name = mName.getText().toString().trim();
		final String password = mPassword.getText().toString();
		// The name is trimmed and the password is not, so a password of only spaces still counts
		// as input.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			HintHelper.showToast(getActivity(), "lksdk_input_account");
			return;
		}
		final LKAccountActivity activity = (LKAccountActivity) getActivity();
		final Context ctx = activity.getApplicationContext();
		activity.request(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return LKAccountManager.getInstance().userLogin(ctx, name, password, "1");
			}
		}, new LKAccountActivity.onAnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				// isSuccess has already shown the error. The activity then ends with LOGIN_FAILED,
				// including during auto login, rather than staying on the page.
				if (!activity.isSuccess(answer)) {
					activity.finishWith(LKListener.LKLoginListener.LOGIN_FAILED);
					return;
				}
				UserInfo ui = new UserInfo();
				ui.setUserName(name);
				// The database keeps the Base64 form, which onCreateView decodes back when
				// pre-filling.
				ui.setPassword(LKAccountActivity.encodePassword(password));
				ui.setUserType(answer.optInt("type"));
				ui.setBindState(answer.optInt("state"));
				AppEnvironment.getInstance().setToken(answer.optString("token"));
				AppEnvironment.getInstance().setPassportId(answer.optString("passportId"));
				AppEnvironment.getInstance().setUserInfo(ui);
				save(ctx, ui);
				// Once set, the next opening of a normal login page submits on its own with the
				// saved account.
				PreferenceHelper.setPreference(ctx, "autoLogin", "true");
				PreferenceHelper.setPreference(ctx, "adult", answer.optString("adult"));
				PreferenceHelper.setPreference(ctx, "forbiddentime", answer.optString("forbiddentime"));
				activity.finishWith(isSwitch() ? LKListener.LKInitListener.SWITCH_ACCOUNT
						: LKListener.LKLoginListener.LOGIN_SUCCESS);
			}
		});
	}

	/**
	 * 把账号存入数据库
	 */
	public static void save(Context ctx, UserInfo ui) {
		// Saves through INSERT OR REPLACE, so logging in again with the same name replaces that
		// row and makes it the last user.
		DBManager dm = new DBManager(ctx);
		dm.add(Collections.singletonList(ui));
		dm.closeDB();
	}
}
