/*
 * Runs the real-name registration page. One click handler serves both buttons: the send button
 * asks the server for an SMS code for the current account. The confirm button submits name, ID
 * number and code together with that account's stored password. A successful confirm ends the
 * activity with RESULT_OK. Failures leave the user on the page.
 */
package com.taldatec.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 页面：防沉迷实名登记（姓名、身份证号、短信验证码），登记后官方账号可以充值
 */
@SuppressWarnings("deprecation")
public class PayAntiFragment extends Fragment implements View.OnClickListener {

	private EditText mRealName;
	private EditText mIdCode;
	private EditText mMsgCode;
	private View mSend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = ((LKAccountActivity) getActivity()).inflate(inflater, container, "lksdk_account_pay_anti");
		mRealName = (EditText) view.findViewWithTag("lksdk_anti_name");
		mIdCode = (EditText) view.findViewWithTag("lksdk_anti_idcode");
		mMsgCode = (EditText) view.findViewWithTag("lksdk_anti_code");
		mSend = view.findViewWithTag("lksdk_anti_send");
		mSend.setOnClickListener(this);
		view.findViewWithTag("lksdk_anti_confirm").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		final LKAccountActivity activity = (LKAccountActivity) getActivity();
		final Context ctx = activity.getApplicationContext();
		// The current user must already be set in AppEnvironment, because its name and stored
		// password are sent with both requests.
		final UserInfo ui = AppEnvironment.getInstance().getUserInfo();
		final String password = LKAccountActivity.decodePassword(ui.getPassword());
		final String realName = mRealName.getText().toString().trim();
		final String idCode = mIdCode.getText().toString().trim();
		final String msgCode = mMsgCode.getText().toString().trim();
		// Buttons are told apart by view identity: the send button requests a code, and any other
		// view confirms.
		final boolean send = v == mSend;
		// Sending a code needs only the stored account, so the field check applies only to
		// confirm.
		if (!send && (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCode) || TextUtils.isEmpty(msgCode))) {
			HintHelper.showToast(activity, "lksdk_input_id_info");
			return;
		}
		activity.request(new Callable<String>() {
			@Override
			public String call() throws Exception {
				LKAccountManager manager = LKAccountManager.getInstance();
				return send ? manager.sendCodeForModifyIdInfo(ui.getUserName(), password)
						: manager.modifyIdInfos(ctx, ui.getUserName(), password, idCode, realName, msgCode);
			}
		}, new LKAccountActivity.onAnswerListener() {
			@Override
			public void onAnswer(JSONObject answer) {
				// isSuccess already showed the reason, so the page simply stays open for another
				// try.
				if (!activity.isSuccess(answer)) {
					return;
				}
				if (send) {
					HintHelper.showToast(activity, "lksdk_code_sent");
				} else {
					HintHelper.showToast(activity, "lksdk_anti_success");
					activity.finishWith(Activity.RESULT_OK);
				}
			}
		});
	}
}
