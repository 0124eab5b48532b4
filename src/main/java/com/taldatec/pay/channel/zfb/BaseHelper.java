/*
 * Wraps ProgressDialog.show, and callers dismiss the returned dialog when their request ends.
 * cancelListener runs when the dialog is cancelable and the user cancels it.
 */
package com.taldatec.pay.channel.zfb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 支付页面共用的小工具
 */
public class BaseHelper {

	/**
	 * 显示进度框，返回它以便请求结束时关闭
	 */
	public static ProgressDialog showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable, cancelListener);
	}
}
