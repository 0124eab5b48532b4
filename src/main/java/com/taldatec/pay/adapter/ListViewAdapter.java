/*
 * Binds a list of OrderInfo to rows inflated from the layout lksdk_pay_record_item, found by name
 * in the host app. Each row fills four text views located by tag. Recycled rows come back through
 * convertView, so every call overwrites all four fields.
 */
package com.taldatec.pay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.pay.bean.OrderInfo;
import com.taldatec.pay.utils.ResourceTool;

import java.util.List;

/**
 * 充值记录列表：每行显示时间、订单号、金额与状态
 */
public class ListViewAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<OrderInfo> mOrderInfos;

	public ListViewAdapter(Activity activity, List<OrderInfo> orderInfos) {
		mActivity = activity;
		// The list is kept by reference; after changing it, the list view needs
		// notifyDataSetChanged.
		mOrderInfos = orderInfos;
	}

	@Override
	public int getCount() {
		return mOrderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mActivity.getLayoutInflater().inflate(
					ResourceTool.getResId(mActivity, "layout", "lksdk_pay_record_item"), parent, false);
		}
		// The layout must tag its TextViews with exactly these four strings. A missing tag gives
		// null here and a NullPointerException on setText.
		OrderInfo info = mOrderInfos.get(position);
		((TextView) view.findViewWithTag("lksdk_record_time")).setText(info.getOrderTime());
		((TextView) view.findViewWithTag("lksdk_record_orderid")).setText(info.getOrderId());
		((TextView) view.findViewWithTag("lksdk_record_amount")).setText(info.getMoneyAmount());
		((TextView) view.findViewWithTag("lksdk_record_state")).setText(info.getOrderState());
		return view;
	}
}
