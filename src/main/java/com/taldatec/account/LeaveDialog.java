/*
 * Shows a non-cancelable confirm dialog that reports the choice to an onLeaveListener.
 */
package com.taldatec.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldatec.pay.utils.ResourceTool;

/**
 * 退出游戏确认框
 */
public class LeaveDialog extends AlertDialog {

	public interface onLeaveListener {
		void onConfirm();

		void onCancel();
	}

	public LeaveDialog(Context context, final onLeaveListener listener) {
		super(context);
		setMessage(ResourceTool.getStringValue(context, "lksdk_leave_content"));
		// Back and outside taps cannot close it, so each close goes through one of the two buttons
		// and reaches the listener.
		setCancelable(false);
		setButton(BUTTON_POSITIVE, ResourceTool.getStringValue(context, "lksdk_leave_confirm"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onConfirm();
			}
		});
		setButton(BUTTON_NEGATIVE, ResourceTool.getStringValue(context, "lksdk_leave_cancel"), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		});
	}
}
