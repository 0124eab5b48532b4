/*
 * Runs the user center page. It shows the session user's name, replaces itself with the
 * switch-mode login page, or logs out and ends the activity with LOGOUT.
 */
package com.taldatec.account.usercenter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LoginFragment;
import com.taldatec.common.AppEnvironment;
import com.taldatec.platform.LKListener;
import com.taldatec.platform.LKPlatform;

/**
 * 页面：用户中心。显示当前账号，可以切换账号或注销
 */
@SuppressWarnings("deprecation")
public class UCenterFragment extends Fragment implements View.OnClickListener {

	private View mSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = ((LKAccountActivity) getActivity()).inflate(inflater, container, "lksdk_account_ucenter");
		TextView name = (TextView) view.findViewWithTag("lksdk_ucenter_name");
		// Needs a session user in AppEnvironment.
		name.setText(AppEnvironment.getInstance().getUserInfo().getUserName());
		mSwitch = view.findViewWithTag("lksdk_ucenter_switch");
		mSwitch.setOnClickListener(this);
		view.findViewWithTag("lksdk_ucenter_logout").setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		LKAccountActivity activity = (LKAccountActivity) getActivity();
		if (v == mSwitch) {
			// Stays in the same activity. The login page in switch mode does not auto-login and
			// finishes with SWITCH_ACCOUNT.
			activity.show(LoginFragment.forSwitch());
		} else {
			// Logs out through the platform first, then ends with LOGOUT for the caller's result
			// handling.
			LKPlatform.LKLogout(activity, null);
			activity.finishWith(LKListener.LKInitListener.LOGOUT);
		}
	}
}
