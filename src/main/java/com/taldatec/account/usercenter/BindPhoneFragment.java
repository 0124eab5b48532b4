/*
 * Runs the page that binds a phone to the current official account. The send button asks for an
 * SMS code with the account's name, decoded password and phone number. The confirm button also
 * sends the code. A successful bind sets the bind state to 1, saves the account and ends the
 * activity with BIND_PHONE.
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
import com.taldatec.platform.LKListener;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 页面：官方账号绑定手机。发送验证码后绑定，成功后以BIND_PHONE结束
 */
@SuppressWarnings("deprecation")
public class BindPhoneFragment extends Fragment implements View.OnClickListener {

	private EditText mPhone;
	private EditText mCode;
	private View mSend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = ((LKAccountActivity) getActivity()).inflate(inflater, container, "lksdk_account_bind_phone");
		mPhone = (EditText) view.findViewWithTag("lksdk_bind_phone");
		mCode = (EditText) view.findViewWithTag("lksdk_bind_code");
		mSend = view.findViewWithTag("lksdk_bind_send");
		mSend.setOnClickListener(this);
		view.findViewWithTag("lksdk_bind_confirm").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		final LKAccountActivity activity = (LKAccountActivity) getActivity();
		final Context ctx = activity.getApplicationContext();
		final UserInfo ui = AppEnvironment.getInstance().getUserInfo();
		// The stored password is Base64, so it is decoded before going to the server.
		final String password = LKAccountActivity.decodePassword(ui.getPassword());
		final String phone = mPhone.getText().toString().trim();
		final String code = mCode.getText().toString().trim();
		final boolean send = v == mSend;
		// A phone number is needed for both buttons, and a code only for confirm. Either gap shows
		// the same hint.
		if (TextUtils.isEmpty(phone) || (!send && TextUtils.isEmpty(code))) {
			HintHelper.showToast(activity, "lksdk_input_phone");
			return;
		}
		activity.request(new Callable<String>() {
			@Override
			public String call() throws Exception {
				LKAccountManager manager = LKAccountManager.getInstance();
				return send ? manager.bindUserSendMessage(ctx, ui.getUserName(), password, phone)
						: manager.bindPhoneForUser(ctx, ui.getUserName(), password, phone, code);
			}
		}, new LKAccountActivity.onAnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				if (!activity.isSuccess(answer)) {
					return;
				}
				if (send) {
					HintHelper.showToast(activity, "lksdk_code_sent");
				} else {
					// This changes the same UserInfo object that AppEnvironment holds, so the
					// session sees the bound state too. The save then replaces the row with the
					// same name.
					ui.setBindState(1);
					LoginFragment.save(ctx, ui);
					activity.finishWith(LKListener.LKBindPhoneListener.BIND_PHONE);
				}
			}
		});
	}
}
