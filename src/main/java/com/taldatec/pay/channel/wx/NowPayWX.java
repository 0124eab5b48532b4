/*
 * Runs a three-step WeChat payment through the ipaynow plugin behind the same payment summary
 * view. A click calls getOrderNo, which posts the order request on a ThreadPoolManager thread; the
 * HttpUtil callback turns the JSON reply into a message for mHandler on the main looper. On
 * success goToPay fills preSign with the order id, callback URL and amount times one hundred,
 * checks for a network, then starts GetMessage, which asks the server to sign the message and
 * finally hands the signed string to WechatPayPlugin with PayResult as receiver. goToPay sets
 * preSignStr and mPayData before GetMessage starts, and GetMessage reads both.
 */
package com.taldatec.pay.channel.wx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.utils.MerchantTools;
import com.ipaynow.wechatpay.plugin.utils.PreSignMessageUtil;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.Logger;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.pay.PayResult;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay.channel.zfb.BaseHelper;
import com.taldatec.pay.utils.Constants;
import com.taldatec.pay.utils.HttpUtil;
import com.taldatec.pay.utils.ResourceTool;
import com.lk.sdk.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NowPayWX extends FrameLayout implements IPayWX {
    private TextView mPayUserName;
    private TextView mPayAmount;
    private TextView mPayProduct;
    private Button mPayButton;
    /**
     * goToPay fills these order fields and generatePreSignMessage turns them into the unsigned
     * request string.
     */
    private PreSignMessageUtil preSign = new PreSignMessageUtil(); // 微信请求信息通过preSign这个对象进行获得
    private ProgressDialog progressDialog = null;
    private Dialog mLoadingDialog = null;
    /**
     * Set up once in initView and used only in GetMessage.onPostExecute.
     */
    private WechatPayPlugin mWeChatPlugin; // 支付通信对象

    /**
     * preSignStr holds the unsigned message so doInBackground can append the signature to it;
     * mPayData is its URL-encoded form, which is what gets sent for signing.
     */
    private String preSignStr = null;
    private String mPayData = "";
    private Activity mActivity;

    public NowPayWX(Activity context) {
        super(context);
        mActivity = context;
        initView();
    }

    @Override
    public void initView() {
        View view = inflate(getContext(),
                ResourceTool.getResId(mActivity, "layout", "lksdk_pay_wx_content"), null);
        this.addView(view);
        mPayUserName = (TextView) view.findViewWithTag("lksdk_pay_account");
        mPayAmount = (TextView) view.findViewWithTag("lksdk_pay_amount");
        mPayProduct = (TextView) view.findViewWithTag("lksdk_pay_product");
        mPayButton = (Button) view.findViewWithTag("lksdk_pay_btn_confirm");
        // 赋值数据
        mPayUserName.setText(TradeInfo.mUserName);
        mPayAmount.setText(String.valueOf(TradeInfo.mAmount));
        mPayProduct.setText(TradeInfo.mProductName);
        mPayButton.setOnClickListener(mListener);
        mWeChatPlugin = WechatPayPlugin.getInstance().init(mActivity);
    }

    private OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getOrderNo();
        }
    };

    // 获取订单号
    public static final int GET_ORDER_ID_SUCCESS = 1;
    /**
     * These are the Message.what codes that getOrderNo's callbacks send and mHandler switches on.
     */
    public static final int GET_ORDER_ID_FAILED = -1;

    private void getOrderNo() {
        // Shown on the UI thread before the request moves to the pool; mHandler dismisses it on
        // both the success and the failure path.
        mLoadingDialog = BaseHelper.showProgress(mActivity, "",
                ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderid"), true, false, null);
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                String pay_Url = AppEnvironment.getBasePayUrl() + Constants.PAY_WX_URL;
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("method", "charging"));
                list.add(new BasicNameValuePair("passportName", TradeInfo.mUserName));
                list.add(new BasicNameValuePair("channelId", "33"));
                list.add(new BasicNameValuePair("gatewayId", TradeInfo.mServerId));
                list.add(new BasicNameValuePair("gameId", TradeInfo.mGameId));
                // The charge amount is the displayed text, which initView set from
                // TradeInfo.mAmount.
                list.add(new BasicNameValuePair("chargeMoney", mPayAmount.getText().toString()));
                // A new token is built from the game id and the current milliseconds for every
                // request and sent Base64-encoded as the key.
                byte[] orderToken = Utils.orderToken(mActivity, TradeInfo.mGameId, String.valueOf(System.currentTimeMillis()));
                String key = new String(Base64.encodeBase64(orderToken));
                list.add(new BasicNameValuePair("key", key));
                list.add(new BasicNameValuePair("code", TradeInfo.mCustomInfo));

                Logger.d("Obtian order info request !");

                HttpUtil.beginRequestWithPost(pay_Url, list, new HttpUtil.RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d("result=" + result);
                        JSONObject mJsonObj;
                        try {
                            mJsonObj = new JSONObject(result);
                            // Only result "1" counts as success, and the whole raw JSON string is
                            // passed on so goToPay can parse it again; any other value forwards
                            // the server's msg field, which may be empty.
                            if (mJsonObj.optString("result").equals("1")) {
                                Message msg =
                                        mHandler.obtainMessage(GET_ORDER_ID_SUCCESS, result);
                                mHandler.sendMessage(msg);
                            } else {
                                String failMsg = mJsonObj.optString("msg");
                                Message msg = mHandler.obtainMessage(GET_ORDER_ID_FAILED);
                                msg.obj = failMsg;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // For a parse error here and for onFailed the message carries no obj,
                            // so the handler falls back to its default error text.
                            Message msg = mHandler.obtainMessage(GET_ORDER_ID_FAILED);
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailed() {
                        Message msg = mHandler.obtainMessage(GET_ORDER_ID_FAILED);
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Bound to the main looper, so handling always runs on the UI thread whichever thread HttpUtil
     * calls back on.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String error;
            switch (msg.what) {
                case GET_ORDER_ID_SUCCESS:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    try {
                        // goToPay catches only JSONException, so a NumberFormatException from a
                        // chargeMoney such as "" or "9.9" ends up here and shows the order-info
                        // failure toast.
                        goToPay((String) msg.obj);
                    } catch (Exception e) {
                        error = ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderInfo_fail");
                        Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
                        mPayButton.setEnabled(true);
                    }
                    break;
                case GET_ORDER_ID_FAILED:
                    try {
                        mPayButton.setEnabled(true);
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        error = (String) msg.obj;
                        // isEmpty covers both a null obj (parse error or request failure) and an
                        // empty server msg.
                        if (TextUtils.isEmpty(error)) {
                            error = ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderInfo_fail");
                        }
                        Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderInfo_fail");
                        Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void goToPay(String tn) {
        try {
            JSONObject mJsonObj = new JSONObject(tn);
            String strRet = mJsonObj.optString("orderId");
            String returnUrl = mJsonObj.optString("callback").trim();
            String payAmount = mJsonObj.optString("chargeMoney");
            // The server's amount is in whole units and the plugin gets it times one hundred: "12"
            // becomes 1200; a value that is not an integer throws out of this method.
            int intMoney = Integer.parseInt(payAmount) * 100;
            payAmount = String.valueOf(intMoney);

            Logger.d("=====ORDER_INFOR_SUCCESS=====");
            Logger.i("充值金额：" + payAmount + "分");
            preSign.appId = "YOUR_IPAYNOW_APP_ID";
            preSign.mhtOrderNo = strRet;
            preSign.mhtOrderName = TradeInfo.mProductName;
            preSign.mhtOrderType = "01";
            preSign.mhtCurrencyType = "156";
            preSign.mhtOrderAmt = payAmount;
            preSign.mhtOrderDetail = TradeInfo.mProductName;
            preSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                    .format(new Date());
            preSign.notifyUrl = returnUrl;
            preSign.mhtCharset = "UTF-8";
            preSign.mhtReserved = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 调起插件支付
        ConnectivityManager cmr =
                (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmr.getActiveNetworkInfo();
        // Signing goes ahead only with an active, connected network; otherwise a dialog offers the
        // wireless settings instead.
        if (info != null && info.isConnected()) {
            // 因为涉及到网络通信需要放在子线程中
            progressDialog = new ProgressDialog(mActivity);

            progressDialog.setTitle(ResourceTool.getStringValue(mActivity, "lksdk_pay_progress_hint"));
            progressDialog.setMessage(ResourceTool.getStringValue(mActivity, "lksdk_pay_security_check"));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Set before generatePreSignMessage so the channel type is part of the serialised
            // message.
            preSign.payChannelType = "13";
            // 生成支付请求报文
            preSignStr = preSign.generatePreSignMessage();
            // 向商户报文接口以post方式发起签名请求
            GetMessage getMessageTask = new GetMessage();
            // 对请求报文UTF-8编码
            mPayData = MerchantTools.urlEncode(preSignStr);
            // doInBackground sends the mPayData field rather than its argument; both hold the same
            // value here.
            getMessageTask.execute(mPayData);

        } else {
            try {
                int icoDraw = 0;
                String packageName = mActivity.getPackageName();
                PackageManager pm = mActivity.getPackageManager();
                // The app icon comes from ApplicationInfo; if this lookup or the dialog setup
                // throws, the exception is only printed and no dialog appears.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                icoDraw = applicationInfo.icon;
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setIcon(icoDraw);
                builder.setTitle(ResourceTool.getStringValue(mActivity, "lksdk_pay_network_status"));
                builder.setMessage(ResourceTool.getStringValue(mActivity, "lksdk_pay_settings_panel"));
                // 点击设置按钮事件监听
                builder.setPositiveButton(ResourceTool.getStringValue(mActivity, "lksdk_pay_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Neither button retries the payment: Yes only opens the wireless settings
                        // and No only shows a toast.
                        mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
                // 点击取消按钮事件监听
                builder.setNegativeButton(ResourceTool.getStringValue(mActivity, "lksdk_pay_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Toast.makeText(mActivity, ResourceTool.getStringValue(mActivity, "lksdk_pay_network_failure"),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // 创建对话框并显示
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 服务器产生支付请求信息的异步请求
    public class GetMessage extends AsyncTask<String, Integer, String> {
        /**
         * GetMessage gets the server's signature for the pre-sign message off the UI thread and
         * starts the plugin payment in onPostExecute; any failure yields null, which becomes a
         * failure toast.
         */
        @Override
        protected String doInBackground(String... paydata) {
            Logger.i("doInBackground paydata:" + paydata[0]);
            // Posts the game id, the URL-encoded pre-sign data and a freshly built key to the
            // signing endpoint.
            String pay_Url = AppEnvironment.getBasePayUrl() + Constants.PAY_CREATE_WX_SIGN_URL;
            Map<String, String> params = new HashMap<String, String>();
            params.put("gameId", TradeInfo.mGameId);
            params.put("paydata", mPayData);
            byte[] orderToken = Utils.orderToken(mActivity, TradeInfo.mGameId, String.valueOf(System.currentTimeMillis()));
            String key = new String(Base64.encodeBase64(orderToken));
            params.put("key", key);
            String needcheckmsg = null;
            try {
                needcheckmsg = HttpUtil.postClient(pay_Url, params);
                Logger.d("WX createSIGN->" + needcheckmsg);
                JSONObject signJson = new JSONObject(needcheckmsg);
                if (needcheckmsg != null) {
                    // If the reply contains no ':' this index throws, and the catch below makes
                    // the task return null.
                    Logger.d("needcheckmsg.split[1] :" + needcheckmsg.split(":")[1].replace("\"", ""));
                    // Only result "1" gives a signature; any other result returns null.
                    if (signJson.optString("result").equals("1")) {
                        needcheckmsg = signJson.optString("signature");
                    } else {
                        return null;
                    }
                }
                Logger.d("needcheckmsg ->  :" + needcheckmsg);
                // The signed message is the unencoded preSignStr followed by
                // &mhtSignature=<signature>&mhtSignType=MD5.
                return preSignStr + "&mhtSignature=" + needcheckmsg
                        + "&mhtSignType=MD5";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            // Runs on the UI thread; the button is re-enabled and the progress dialog closed
            // before the result is checked, so this happens on failure too.
            mPayButton.setEnabled(true);
            progressDialog.dismiss();
            Logger.i("请求信息：" + msg);
            if (msg == null) {
                Toast.makeText(mActivity, ResourceTool.getStringValue(mActivity, "lksdk_pay_get_orderInfo_fail"),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // PayResult is registered as the receiver of the plugin's payment result before the
            // signed message is handed over.
            mWeChatPlugin.setCallResultReceiver(PayResult.getInstence()).pay(msg);
        }
    }
}
