/*
 * Adds a draggable round button over the activity's content view. The touch handler moves it and
 * decides between drag and tap. A tap opens the user center, and a released drag snaps to the
 * nearer side edge. show adds the button on first use, hide only makes it GONE, and onDestroy
 * detaches it.
 */
package com.taldatec.account.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldatec.common.Logger;
import com.taldatec.pay.utils.ResourceTool;
import com.taldatec.platform.LKPlatform;

/**
 * 栗子币悬浮按钮：游戏界面上可拖动的圆形按钮，松手后贴靠最近的左右边缘，点击进入用户中心
 */
public class NewLKFloatingBar {

	private final Activity mActivity;
	private final TextView mButton;
	private float mDownX, mDownY;
	private boolean mMoved;

	private NewLKFloatingBar(Activity activity, int gravity) {
		mActivity = activity;
		// Size is 48 dp converted to pixels, e.g. 144 px at density 3.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		mButton = new TextView(activity);
		mButton.setText(ResourceTool.getStringValue(activity, "lksdk_float_text"));
		mButton.setTextColor(Color.WHITE);
		mButton.setGravity(Gravity.CENTER);
		GradientDrawable round = new GradientDrawable();
		round.setShape(GradientDrawable.OVAL);
		round.setColor(Color.rgb(0xE0, 0x6A, 0x10));
		mButton.setBackground(round);
		mButton.setLayoutParams(new FrameLayout.LayoutParams(size, size, gravity | Gravity.CENTER_VERTICAL));
		// The touch listener returns true for down, move and up, so the view's own click detection
		// never runs. A click comes only from performClick on release.
		mButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onButtonTouch(v, event);
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LKPlatform.LKUserCenter(mActivity);
			}
		});
	}

	/**
	 * @param gravity 初始贴靠的边缘，3为Gravity.LEFT
	 */
	public static NewLKFloatingBar create(Activity activity, int gravity) {
		return new NewLKFloatingBar(activity, gravity);
	}

	private boolean onButtonTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Storing the touch point minus the current offset makes rawX - mDownX the
				// button's new offset on each move.
				mDownX = event.getRawX() - v.getTranslationX();
				mDownY = event.getRawY() - v.getTranslationY();
				mMoved = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - mDownX;
				float dy = event.getRawY() - mDownY;
				// A drag starts once the combined x and y distance from the current offset passes
				// 10 px, e.g. dx 6 and dy 5 give 11. Once started, every move follows the finger.
				if (mMoved || Math.abs(dx - v.getTranslationX()) + Math.abs(dy - v.getTranslationY()) > 10) {
					mMoved = true;
					v.setTranslationX(dx);
					v.setTranslationY(dy);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!mMoved) {
					v.performClick();
				} else {
					// 贴靠最近的左右边缘
					View parent = (View) v.getParent();
					// Snap example: parent 1080 wide, button 144 wide at left 0, offset 600. The
					// center is at 672, past 540, so the offset becomes 1080 - 144 - 0 = 936, the
					// right edge.
					float center = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
					v.setTranslationX(center < parent.getWidth() / 2f ? -v.getLeft() : parent.getWidth() - v.getWidth() - v.getLeft());
				}
				return true;
			default:
				return false;
		}
	}

	public void show() {
		// Adds the button only once. Later calls only make it visible again.
		if (mButton.getParent() == null) {
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			content.addView(mButton);
		}
		mButton.setVisibility(View.VISIBLE);
		Logger.d("Floating bar show");
	}

	public void hide() {
		mButton.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		// A hidden button stays attached, so this needs both the parent and VISIBLE to report
		// showing.
		return mButton.getParent() != null && mButton.getVisibility() == View.VISIBLE;
	}

	public void onDestroy() {
		if (mButton.getParent() != null) {
			((ViewGroup) mButton.getParent()).removeView(mButton);
		}
	}
}
