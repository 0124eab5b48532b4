/*
 * Runs the page that turns the current guest into an official account. It sends the guest's name
 * and decoded password with the chosen new name and password. On success it makes a new official,
 * not yet bound UserInfo the session user and saves it. It then moves to the bind-phone page in
 * the same activity instead of finishing.
 */
package com.taldatec.account.usercenter;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LoginFragment;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.pay.bean.TradeInfo;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 页面：游客账号转为官方账号（新账号名与密码），成功后进入绑定手机页
 */
@SuppressWarnings("deprecation")
public class BindAccountFragment extends Fragment implements View.OnClickListener {

	private EditText mName;
	private EditText mPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = ((LKAccountActivity) getActivity()).inflate(inflater, container, "lksdk_account_bind_account");
		mName = (EditText) view.findViewWithTag("lksdk_bind_name");
		mPassword = (EditText) view.findViewWithTag("lksdk_bind_password");
		view.findViewWithTag("lksdk_bind_account_confirm").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		final LKAccountActivity activity = (LKAccountActivity) getActivity();
		final Context ctx = activity.getApplicationContext();
		// The guest's credentials come from the session user, so AppEnvironment must hold one
		// before this page is clicked.
		final UserInfo guest = AppEnvironment.getInstance().getUserInfo();
		final String name = mName.getText().toString().trim();
		// As on the login page, the name is trimmed and the password is kept as typed.
		final String password = mPassword.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			HintHelper.showToast(activity, "lksdk_input_account");
			return;
		}
		activity.request(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Arguments in order: guest name, new name, guest password decoded from Base64,
				// new password.
				return LKAccountManager.getInstance().bindPassport(ctx, guest.getUserName(), name,
						LKAccountActivity.decodePassword(guest.getPassword()), password);
			}
		}, new LKAccountActivity.onAnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				if (!activity.isSuccess(answer)) {
					return;
				}
				// 转为官方账号，尚未绑定手机
				UserInfo ui = new UserInfo();
				ui.setUserName(name);
				ui.setPassword(LKAccountActivity.encodePassword(password));
				ui.setUserType(1);
				ui.setBindState(2);
				AppEnvironment.getInstance().setUserInfo(ui);
				// A static field of TradeInfo is set to the new name as well.
				TradeInfo.mUserName = name;
				// The new name makes a new row with a higher _id, so the next login page pre-fills
				// it. The guest row stays in the table.
				LoginFragment.save(ctx, ui);
				HintHelper.showToast(activity, "lksdk_bind_account_success");
				// BindPhoneFragment reads the user just stored in AppEnvironment, so it must be
				// set first.
				activity.show(new BindPhoneFragment());
			}
		});
	}
}
