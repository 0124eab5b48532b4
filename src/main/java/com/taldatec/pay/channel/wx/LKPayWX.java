package com.taldatec.pay.channel.wx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.common.MD5;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.channel.zfb.BaseHelper;
import com.taldatec.pay.utils.AppUtil;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.ResourceTool;

public class LKPayWX extends FrameLayout implements IPayWX {

    private Activity mActivity;
    private Dialog mLoadingDialog = null;
    private TextView mPayUserName;
    private TextView mPayAmount;
    private TextView mPayProduct;
    private Button mPayButton;

    public LKPayWX(Activity context) {
        super(context);
        mActivity = context;
        initView();
    }

    @Override
    public void initView() {
        // The layout id is looked up by name at runtime, and its children are found by tag, so the
        // layout must carry these four tags; findViewWithTag returns null for a missing tag and
        // the setText calls below would then throw.
        View view = inflate(getContext(),
                ResourceTool.getResId(mActivity, "layout", "lksdk_pay_wx_content"), null);
        addView(view);
        mPayUserName = (TextView) view.findViewWithTag("lksdk_pay_account");
        mPayAmount = (TextView) view.findViewWithTag("lksdk_pay_amount");
        mPayProduct = (TextView) view.findViewWithTag("lksdk_pay_product");
        mPayButton = (Button) view.findViewWithTag("lksdk_pay_btn_confirm");
        // 赋值数据
        mPayUserName.setText(TradeInfo.mUserName);
        // The click handler reads the amount back from this TextView, so the text set here is the
        // amount that is signed and sent.
        mPayAmount.setText(String.valueOf(TradeInfo.mAmount));
        mPayProduct.setText(TradeInfo.mProductName);
        mPayButton.setOnClickListener(mListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadingDialog = BaseHelper.showProgress(mActivity, "",
                    ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderid"), true, true,
                    null);
            // The key is the MD5 of user name, game id, server id, amount text, custom info and
            // role id concatenated in that order; changing the order or any field changes the key.
            String key = MD5
                    .getMD5(TradeInfo.mUserName + TradeInfo.mGameId + TradeInfo.mServerId + mPayAmount.getText().toString()
                            + TradeInfo.mCustomInfo + TradeInfo.mRoleId);
            // Only the custom info and the app name are Uri-encoded; every other value goes into
            // the query string as it is.
            String url = Constants.PAY_LK_WX_BASE_URL + "?passportName=" + TradeInfo.mUserName
                    + "&gatewayId=" + TradeInfo.mServerId + "&gameId=" + TradeInfo.mGameId
                    + "&channelId=41&chargeMoney="
                    + mPayAmount.getText().toString() + "&roleId=" + TradeInfo.mRoleId + "&code="
                    + Uri.encode(TradeInfo.mCustomInfo) + "&key=" + key + "&appType=Android" + "&appName="
                    + Uri.encode(AppUtil.getAppName(mActivity)) + "&packageName="
                    + AppUtil.getPackageName(mActivity) + "&requestType=native";

            WebView wv = new WebView(mActivity);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            wv.setLayoutParams(layoutParams);
            wv.loadUrl(url);
            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only URLs with this prefix are taken over; returning false for the rest lets
                    // the WebView load them itself.
                    if (url.startsWith("weixin://wap/pay?")) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // The outcome comes back through the Activity's onActivityResult with
                        // request code 8888.
                        mActivity.startActivityForResult(i, 8888);
                        return true;
                    }
                    return false;
                }
            });
        }
    };
}
