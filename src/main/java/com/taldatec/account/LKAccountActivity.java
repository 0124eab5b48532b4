/*
 * Hosts every account page in one activity, choosing the first page from the "action" extra. Pages
 * switch with show(), load layouts with inflate() and end the activity with finishWith(). Pages
 * send server calls through request(), which runs the call on the thread pool and hands back the
 * parsed JSON on the main thread. isSuccess() then checks the reply and shows the error toast.
 * Passwords move between the database and the pages through encodePassword and decodePassword.
 */
package com.taldatec.account;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.taldatec.account.usercenter.BindAccountFragment;
import com.taldatec.account.usercenter.BindPhoneFragment;
import com.taldatec.account.usercenter.ForumFragment;
import com.taldatec.account.usercenter.UCenterFragment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.pay.utils.ResourceTool;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 账号页面：没有action时显示登录页，否则显示action（页面类的简单名）所指的页面；
 * 页面以LKListener中的resultCode结束，由LKPlatform.handleActivityResult处理
 */
@SuppressWarnings("deprecation")
public class LKAccountActivity extends Activity {

	/** action可以指定的页面 */
	private static final Class<?>[] PAGES = {PayAntiFragment.class, UCenterFragment.class,
			BindPhoneFragment.class, BindAccountFragment.class, ForumFragment.class};

	/** 在主线程交回通行证的应答 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated, the fragment manager restores the shown page itself, so
		// a new one is only added on first creation.
		if (savedInstanceState == null) {
			String action = getIntent().getStringExtra("action");
			Logger.d("LKAccountActivity action=" + action);
			Fragment page = new LoginFragment();
			try {
				// Every entry is compared, and a null or unknown action matches none, so the login
				// page stays the default.
				for (Class<?> c : PAGES) {
					if (c.getSimpleName().equals(action)) {
						page = (Fragment) c.newInstance();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			show(page);
		}
	}

	/**
	 * 切换到另一个页面
	 */
	public void show(Fragment page) {
		getFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
	}

	/**
	 * 以resultCode结束页面
	 */
	public void finishWith(int resultCode) {
		setResult(resultCode);
		finish();
	}

	/**
	 * 按名字加载页面布局
	 */
	public View inflate(LayoutInflater inflater, ViewGroup container, String layout) {
		return inflater.inflate(ResourceTool.getResId(this, "layout", layout), container, false);
	}

	/**
	 * 在线程池中调用通行证接口，在主线程交回应答（请求出错时为null）
	 */
	public void request(final Callable<String> call, final onAnswerListener listener) {
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = null;
				try {
					// A null reply, a non-JSON reply or an exception from the call all leave
					// answer as null. Listeners must handle that.
					answer = new JSONObject(call.call());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject result = answer;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Replies that arrive after the activity started finishing are dropped, so
						// listeners never touch a closing activity.
						if (!isFinishing()) {
							listener.onAnswer(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 应答是否成功（resultCode为1）；不成功时提示服务器的信息或请求失败
	 */
	public boolean isSuccess(JSONObject answer) {
		// optInt yields 0 for a missing or non-numeric resultCode, so such replies count as
		// failures.
		if (answer != null && answer.optInt("resultCode") == 1) {
			return true;
		}
		String msg = answer == null ? "" : answer.optString("msg");
		if (msg.length() > 0) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else {
			HintHelper.showToast(this, "lksdk_request_failed");
		}
		return false;
	}

	/**
	 * 数据库与UserInfo中的密码以Base64保存（与AccountIntentService相同）
	 */
	public static String encodePassword(String password) {
		// Encodes with the platform default charset. decodePassword maps a null stored value to an
		// empty string.
		return Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
	}

	public static String decodePassword(String password) {
		return password == null ? "" : new String(Base64.decode(password, Base64.DEFAULT));
	}

	public interface onAnswerListener {
		void onAnswer(JSONObject answer);
	}
}
