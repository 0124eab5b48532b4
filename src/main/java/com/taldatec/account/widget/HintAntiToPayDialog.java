/*
 * Shows a dialog before payment that points to real-name registration. Only the positive button
 * calls the listener.
 */
package com.taldatec.account.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taldatec.pay.utils.ResourceTool;

/**
 * 充值前提示去实名认证（防沉迷）的对话框
 */
public class HintAntiToPayDialog extends AlertDialog {

	public interface onToAntiPageListener {
		void onClickToAnti();
	}

	public HintAntiToPayDialog(Activity activity, final onToAntiPageListener listener) {
		super(activity);
		setMessage(ResourceTool.getStringValue(activity, "lksdk_anti_hint_content"));
		setButton(BUTTON_POSITIVE, ResourceTool.getStringValue(activity, "lksdk_anti_hint_to_anti"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClickToAnti();
			}
		});
		// With no listener, the negative button just closes the dialog.
		setButton(BUTTON_NEGATIVE, ResourceTool.getStringValue(activity, "lksdk_leave_cancel"), (OnClickListener) null);
	}
}
