/*
 * Static entry point the game calls to drive the SDK, and LKInit must run first because it stores
 * the activity and init listener, loads config and the public key, starts the auto-login service
 * and creates the floating bar that later calls read. Login, user center, phone binding, forum and
 * the anti-addiction page all open the account activity with requestCode 1. The game must forward
 * onActivityResult to handleActivityResult, which routes the resultCode to the stored login, init
 * or bind-phone listener. Payment first runs a permission check, possibly on a pool thread, then
 * fills TradeInfo statics and starts the pay activity chosen by manifest meta-data. onResume,
 * onPause and onDestroy keep the floating bar in step with the host activity.
 */
package com.taldatec.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.taldatec.account.LKAccountActivity;
import com.taldatec.account.LeaveDialog;
import com.taldatec.account.PayAntiFragment;
import com.taldatec.account.db.UserInfo;
import com.taldatec.account.usercenter.BindAccountFragment;
import com.taldatec.account.usercenter.BindPhoneFragment;
import com.taldatec.account.usercenter.ForumFragment;
import com.taldatec.account.usercenter.UCenterFragment;
import com.taldatec.account.utils.AccountIntentService;
import com.taldatec.account.utils.LKAccountManager;
import com.taldatec.account.utils.RSAUtils;
import com.taldatec.account.utils.UrlConfig;
import com.taldatec.account.widget.HintAntiToPayDialog;
import com.taldatec.account.widget.NewLKFloatingBar;
import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HintHelper;
import com.taldatec.common.Logger;
import com.taldatec.common.PreferenceHelper;
import com.taldatec.common.ThreadPoolManager;
import com.taldatec.common.Utils;
import com.taldatec.pay.TaldaTecPayActivity;
import com.taldatec.pay.bean.TradeInfo;
import com.taldatec.pay_v1.TaldaTecPayActivity_v1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK平台操作类
 */
@SuppressWarnings("deprecation")
public class LKPlatform {
    
    /** Init时的一个回调 */
    private static LKListener.LKInitListener initListener;
    /**
     * Replaced on every LKLogin call and read later by handleActivityResult, so only the most
     * recent login caller gets the result.
     */
    public static LKListener.LKLoginListener loginListener;
    /** 是否第一次初始化悬浮按钮 */
    public static boolean mIsFirstInitFloatBtn;
    /** 一个可以移动的圆形按钮类 */
    public static NewLKFloatingBar newLKFloatingBar;
    /** 传入的activity */
    private static Activity mActivity;
    /**
     * Stored by LKBindPhone even when the user is not logged in. It is used either at once or
     * later when handleActivityResult sees BIND_PHONE.
     */
    private static LKListener.LKBindPhoneListener mBindPhoneListener;
    
    /**
     * Holds the last pay permission outcome. It is written from a pool thread in the
     * official-account path, while the callback itself receives the value as a parameter.
     */
    static boolean isAllowPay = true;
    
    /**
     * 初始化SDK，第一个被调用
     */
    public static void LKInit(final Activity activity, String appId,final LKListener.LKInitListener initListener) {
        // A null or empty appId throws before any static state is set.
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("AppId is empty !");
        }
        // Kept because showHintAntiDialog, LKForum, getRemainTime, getAdult and getForbiddenTime
        // take no activity argument and use this one.
        LKPlatform.mActivity = activity;
        LKPlatform.initListener = initListener;
        AppEnvironment.getInstance().setAppId(appId);
        // 从清单文件中获取配置参数
        AppEnvironment.initConfig(activity);
        if (AppEnvironment.getConfig().isDebug()) {
            Logger.d("isDebug=" + AppEnvironment.getConfig().isDebug());
            Toast.makeText(activity, "您使用的是测试环境，请勿充值！", Toast.LENGTH_SHORT).show();
        }
        // 发送获取mac的请求（自动登录）
        Intent mIntent = new Intent(activity, AccountIntentService.class);
        // 定义意图动作
        mIntent.setAction("getAccountByMac");
        // The service runs asynchronously, so the auto-login lookup may still be in progress when
        // onInitFinish is called below.
        activity.startService(mIntent);
        //获取屏幕尺寸
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // DisplayMetrics reports the current orientation, e.g. a 1080x1920 portrait screen held in
        // landscape gives screenWidth 1920 and screenHeight 1080.
        AppEnvironment.screenHeight = outMetrics.heightPixels;
        AppEnvironment.screenWidth = outMetrics.widthPixels;
        //1: portrait,2: landscape
        AppEnvironment.orientation =
                mActivity.getResources().getConfiguration().orientation;
        RSAUtils.loadPublicKey(UrlConfig.PUBLIC_KEY);
        //创建栗子币悬浮按钮
        newLKFloatingBar = NewLKFloatingBar.create(activity, 3);
        // The root warning appears at most once per install: the preference defaults to "true", is
        // set to "false" before the toast, and every later init sees "false" and skips it.
        if (Utils.isRoot()) {
            String isTips = PreferenceHelper.getPreference(activity, "tips_root", "true");
            if ("true".equals(isTips)) {
                PreferenceHelper.setPreference(activity, "tips_root", "false");
                HintHelper.showToast(activity, "lksdk_device_is_root");
            }
        }
        initListener.onInitFinish();
    }
    
    /**
     * 登录接口
     */
    public static void LKLogin(Activity activity, String gameId, LKListener.LKLoginListener loginListener) {
        // Without a listener the method returns before storing gameId or opening the login screen.
        if (loginListener == null) {
            Logger.d("LKLoginListener should not be null");
            return;
        }
        AppEnvironment.gameId = gameId;
        LKPlatform.loginListener = loginListener;
        Intent intent = new Intent();
        intent.setClass(activity, LKAccountActivity.class);
        // requestCode 1 is the only code handleActivityResult acts on, so the login outcome
        // arrives there.
        activity.startActivityForResult(intent, 1);
    }
    
    //注销账号
    public static void LKLogout(Activity activity, LKListener.LKLogoutListener logoutListener) {
        // Turns off the persisted autoLogin flag and clears the in-memory session: login flag,
        // token, passport id and user info.
        PreferenceHelper.setPreference(activity, "autoLogin", "false");
        AppEnvironment.getInstance().setLogin(false);
        AppEnvironment.getInstance().setToken("");
        AppEnvironment.getInstance().setPassportId("");
        AppEnvironment.getInstance().setUserInfo(null);
        //切换到主线程隐藏悬浮按钮
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Null-checked because LKLogout may be called before LKInit has created the bar.
                if (newLKFloatingBar != null) {
                    newLKFloatingBar.hide();
                }
            }
        });
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }
    
    //支付
    public static void LKPayment(final Activity activity,
            final int moneyAmount, final String productName,
            final String serverId, final String customInfo,
            final LKListener.LKPayListener payListener) {
        // The whole payment flow runs inside the permission callback. For official accounts under
        // forced anti-addiction, that callback arrives on a pool thread.
        checkPayServerCofing(new CheckPayPerssionListener() {
            @Override
            public void checkRusult(boolean isAllowPay) {
                if (!isAllowPay) {
                    // A denied official account gets the anti-addiction dialog posted to the main
                    // thread. A denied guest only gets the toast shown in checkPayServerCofing,
                    // and payListener is not called in either case.
                    if (AppEnvironment.getInstance().getUserInfo().getUserType() == 1) {
                        // 现在的逻辑是：只有官方账号需要判断是否要弹出“去防沉迷界面”
                        //结果可能在子线程返回，需要切换到主线程
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showHintAntiDialog();
                            }
                        });
                    }
                } else {
                    Logger.d("moneyAmount=" + moneyAmount + ", productName=" + productName +
                            ", serverId=" + serverId + ", customInfo=" + customInfo);
                    // A zero amount or an empty product name aborts silently, with no payListener
                    // callback.
                    if (moneyAmount == 0 || TextUtils.isEmpty(productName)) {
                        return;
                    }
                    // The order reaches the pay activity through TradeInfo static fields rather
                    // than intent extras, so they must be set before startActivity.
                    TradeInfo.mAmount = moneyAmount;
                    TradeInfo.mProductName = productName;
                    TradeInfo.mServerId = serverId;
                    TradeInfo.mCustomInfo = customInfo;
                    TradeInfo.mPayListener = payListener;
                    if (activity != null) {
                        String pay_version = HintHelper.getMeteDataByKey(activity, "TALDATEC_PAYMENT_VERSION");
                        Intent payIntent = null;
                        // A missing value or "1" selects the version-1 pay activity and "2" the
                        // version-2 one. Any other value, e.g. "3", only logs, so no activity
                        // starts and payListener never hears back.
                        if (TextUtils.isEmpty(pay_version) || pay_version.equals("1")) {
                            Logger.d("\"TALDATEC_PAYMENT_VERSION\" not setting or setting 1 on AndroidManifest.xml. current pay version = 1.");
                            AppEnvironment.pay_version = "1";
                            payIntent = new Intent(activity, TaldaTecPayActivity_v1.class);
                        } else if (pay_version.equals("2")) {
                            Logger.d("Use pay version = 2.");
                            AppEnvironment.pay_version = "2";
                            payIntent = new Intent(activity, TaldaTecPayActivity.class);
                        } else {
                            Logger.d("\"TALDATEC_PAYMENT_VERSION\" only setting 1 or 2 on AndroidManifest.xml.");
                        }
                        if (payIntent != null) {
                            activity.startActivity(payIntent);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 检查支付需要判断是否为防沉迷服务器
     */
    private static void checkPayServerCofing(final CheckPayPerssionListener listener) {
        // Guests (type 0) are allowed unless anti-addiction is imposed. The listener runs before
        // the toast, so a denied guest sees the toast after the callback returns. User types other
        // than 0 or 1 never reach the listener.
        if (AppEnvironment.getInstance().getUserInfo().getUserType() == 0) {// 游客
            Logger.d("isImposedAnti: ->" + AppEnvironment.getConfig().isImposedAnti());
            isAllowPay = !AppEnvironment.getConfig().isImposedAnti();
            listener.checkRusult(isAllowPay);
            if (!isAllowPay) {// 不允许
                HintHelper.showToast(mActivity, "lksdk_bind_content");
            }
        } else if (AppEnvironment.getInstance().getUserInfo().getUserType() == 1) {// 官方账号
            Logger.d("isImposedAnti: ->" + AppEnvironment.getConfig().isImposedAnti());
            // Official accounts without imposed anti-addiction are allowed synchronously on the
            // caller's thread.
            if (!AppEnvironment.getConfig().isImposedAnti()) {
                isAllowPay = true;
                listener.checkRusult(isAllowPay);
            } else {// 强制防沉迷时向服务器查询
                // The server query runs off the calling thread, and the listener is called from
                // the pool thread once the response is parsed or the query fails.
                ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String s = LKAccountManager.getInstance().isModifyIDInfos(
                                    AppEnvironment.getInstance().getUserInfo()
                                            .getUserName());
                            JSONObject jsonObject = new JSONObject(s);
                            int result = Integer.parseInt(jsonObject.getString("resultCode"));
                            // Only resultCode -1417 allows payment; 1 and every other value deny
                            // it.
                            if (result == -1417) {
                                isAllowPay = true;
                            } else if (result == 1) {
                                isAllowPay = false;
                            } else {
                                isAllowPay = false;
                            }
                            listener.checkRusult(isAllowPay);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed query or an unreadable answer denies, as the server's own no does.
                            isAllowPay = false;
                            listener.checkRusult(isAllowPay);
                        }
                    }
                });
            }
        }
        // In the pool-thread path this logs the value left by an earlier check, because the server
        // query has usually not finished yet.
        Logger.d("Check pay permission ->final result :" + isAllowPay);
    }
    
    /**
     * 回调处理 requestCode为1
     */
    public static void handleActivityResult(int requestCode, int resultCode,
            Intent data) {
        Logger.d("handleActivityResult requestCode=" + requestCode +
                ", resultCode=" + resultCode + ", data=" + data);
        // Only requestCode 1 is handled; results for other request codes are ignored.
        switch (requestCode) {
            case 1:
                // On login success, app id, user name and passport id are copied into TradeInfo
                // for later payments, and the session is marked logged in before the listener is
                // called.
                if (resultCode == LKListener.LKLoginListener.LOGIN_SUCCESS) {
                    Logger.d("SDK Login Success");
                    TradeInfo.mGameId = AppEnvironment.getInstance().getAppId();
                    TradeInfo.mUserName = AppEnvironment.getInstance().getUserInfo().getUserName();
                    TradeInfo.mUserId = AppEnvironment.getInstance().getPassportId();
                    AppEnvironment.getInstance().setLogin(true);
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(TradeInfo.mUserName, TradeInfo.mUserId, AppEnvironment.getInstance().getToken());
                    }
                } else if (resultCode == LKListener.LKLoginListener.LOGIN_FAILED) {
                    if (loginListener != null) {
                        loginListener.onLoginFailed("");
                    }
                } else if (resultCode == LKListener.LKInitListener.LOGOUT) {
                    if (initListener != null) {
                        initListener.onLogoutFinish();
                    }
                } else if (resultCode == LKListener.LKInitListener.SWITCH_ACCOUNT) {
                    // An account switch refreshes TradeInfo's app id, user name and passport id,
                    // and marks the session logged in.
                    Logger.d("SDK switch account Success");
                    TradeInfo.mGameId = AppEnvironment.getInstance().getAppId();
                    TradeInfo.mUserName = AppEnvironment.getInstance().getUserInfo().getUserName();
                    TradeInfo.mUserId = AppEnvironment.getInstance().getPassportId();
                    AppEnvironment.getInstance().setLogin(true);
                    if (initListener != null) {
                        initListener.onSwitchAccountSuccess(TradeInfo.mUserName,TradeInfo.mUserId,AppEnvironment.getInstance().getToken());
                    }
                } else if(resultCode == LKListener.LKBindPhoneListener.BIND_PHONE){
                    if(mBindPhoneListener != null){
                        mBindPhoneListener.onBindPhone(AppEnvironment.getInstance().getUserInfo().getUserName());
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 返回当前栗子币悬浮按钮显示的状态
     * @return
     */
    public static boolean isShowing() {
        return newLKFloatingBar.isShowing();
    }
    
    /**
     * 在SDK登录完成后显示悬浮按钮
     */
    public static void showFloat() {
        // The flag is set before the checks, so only the first call can show the bar. If that call
        // fails the checks, the bar later appears only through onResume's delayed show.
        if (!mIsFirstInitFloatBtn) {
            mIsFirstInitFloatBtn = true;
            if (AppEnvironment.getInstance().isLogin() &&
                    AppEnvironment.getConfig().isShowFloat() &&
                    newLKFloatingBar != null) {
                newLKFloatingBar.show();
            } else {
                Logger.d("Please call login after call showFloat !");
            }
        }
    }
    
    /**
     * 显示去防沉迷页面的提示框
     */
    private static void showHintAntiDialog() {
        // The dialog is built on the activity stored by LKInit, and its button reopens the account
        // activity on the anti-addiction page with requestCode 1.
        HintAntiToPayDialog hint = new HintAntiToPayDialog(mActivity, new HintAntiToPayDialog.onToAntiPageListener() {
            @Override
            public void onClickToAnti() {
                Intent mIntent = new Intent(mActivity, LKAccountActivity.class);
                mIntent.putExtra("action", PayAntiFragment.class.getSimpleName());
                mActivity.startActivityForResult(mIntent, 1);
            }
        });
        hint.show();
    }
    
    public static void hideFloat() {
        if (newLKFloatingBar != null) {
            newLKFloatingBar.hide();
        }
    }
    
    public static void onResume() {
        // The bar is shown through handler message 1 after 3000 ms. Each resume in that window
        // queues another message, and each one calls show.
        if (AppEnvironment.getInstance().isLogin() && newLKFloatingBar != null) {
            if (!newLKFloatingBar.isShowing() && AppEnvironment.getConfig().isShowFloat()) {
                //延迟显示栗子币悬浮按钮
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }
    
    public static void onPause() {
        // Hiding happens only for a logged-in session, since the bar is not shown otherwise.
        if (newLKFloatingBar != null && AppEnvironment.getInstance().isLogin()) {
            newLKFloatingBar.hide();
        }
    }
    
    public static void onDestroy() {
        if (newLKFloatingBar != null) {
            // Releases the bar's resources but keeps the static reference, so a later showFloat or
            // onResume still reaches this instance.
            newLKFloatingBar.onDestroy();
        }
    }
    
    public static void LKUserCenter(Activity activity) {
        // User center, phone binding and forum all need a logged-in session; otherwise only a
        // toast is shown.
        if (AppEnvironment.getInstance().isLogin()) {
            Intent mIntent = new Intent(activity, LKAccountActivity.class);
            mIntent.putExtra("action", UCenterFragment.class.getSimpleName());
            activity.startActivityForResult(mIntent, 1);
        } else {
            HintHelper.showToast(activity, "lksdk_please_login_after_operate");
        }
    }
    
    public static void LKBindPhone(Activity activity, LKListener.LKBindPhoneListener bindPhoneListener) {
    	mBindPhoneListener = bindPhoneListener;
        if (AppEnvironment.getInstance().isLogin()) {
            UserInfo userInfo = AppEnvironment.getInstance().getUserInfo();
            int userType = userInfo.getUserType();
            int bindState = userInfo.getBindState();
            // Per the logs, userType 1 with bindState 1 is already bound and gets onBindPhone at
            // once, and bindState 2 opens the phone bind page whose result later arrives as
            // BIND_PHONE. Guests (type 0) go to the account bind page, and any other combination
            // does nothing.
            if(userType == 1 && bindState == 1){
                Logger.d("Current account is official and bind phone.");
                if(mBindPhoneListener != null){
                    mBindPhoneListener.onBindPhone(userInfo.getUserName());
                }
            }else if(userType == 1 && bindState == 2 ){
                Logger.d("Current account is official but unbind phone.");
                Intent mIntent = new Intent(activity, LKAccountActivity.class);
                mIntent.putExtra("action", BindPhoneFragment.class.getSimpleName());
                activity.startActivityForResult(mIntent, 1);
            }else if(userType == 0){
                Logger.d("Current account is guest.");
                Intent mIntent = new Intent(activity, LKAccountActivity.class);
                mIntent.putExtra("action", BindAccountFragment.class.getSimpleName());
                activity.startActivityForResult(mIntent, 1);
            }
        } else {
            HintHelper.showToast(activity, "lksdk_please_login_after_operate");
        }
    }
    
    public static void LKForum() {
        if (AppEnvironment.getInstance().isLogin()) {
            // Uses the activity stored by LKInit, since this method takes none.
            Intent mIntent = new Intent(mActivity, LKAccountActivity.class);
            mIntent.putExtra("action", ForumFragment.class.getSimpleName());
            mActivity.startActivityForResult(mIntent, 1);
        } else {
            HintHelper.showToast(mActivity, "lksdk_please_login_after_operate");
        }
    }
    
    public static void LKQuit(Context activity, final LKListener.LKQuitListener listener) {
        Logger.d("config=" + AppEnvironment.getConfig().toString());
        LeaveDialog dialog = new LeaveDialog(activity, new LeaveDialog.onLeaveListener() {
            @Override
            public void onConfirm() {
                // Confirming only clears the login flag; token, passport id and user info stay
                // set.
                AppEnvironment.getInstance().setLogin(false);
                listener.onQuit();
            }
            
            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
        dialog.show();
    }
    
    public static String getVersion() {
        return "v2.4.4.3";
    }
    
    public static void getRemainTime(String firstCheck, final LKListener.LKRemainTimeListener listener) {
        String remainTimeResult = "";
        try {
            // The account manager call is made directly on the calling thread with the stored
            // passport id and app id.
            remainTimeResult = LKAccountManager.getInstance().getUserRemainTime(mActivity,
                    AppEnvironment.getInstance().getPassportId(),
                    AppEnvironment.getInstance().getAppId(), firstCheck);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The listener is called only when the response parses and contains both "resultCode"
            // and "remainTime"; otherwise nothing is reported.
            JSONObject json = new JSONObject(remainTimeResult);
            int resultCode = Integer.parseInt(json.getString("resultCode"));
            listener.onRemainTime(resultCode, json.getString("remainTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static String getAdult() {
        // Both getters read preferences through the activity stored by LKInit, so they require
        // LKInit to have run.
        return PreferenceHelper.getPreference(mActivity.getApplicationContext(), "adult");
    }
    
    public static String getForbiddenTime() {
        return PreferenceHelper.getPreference(mActivity.getApplicationContext(), "forbiddentime");
    }
    
    /**
     * The Callback constructor binds this handler to the looper of the thread that first
     * initializes LKPlatform. Message 1, sent by onResume, shows the floating bar.
     */
    static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    newLKFloatingBar.show();
                    break;
            }
            return false;
        }
    });
    
    /**
     * A single-method callback lets the same pay flow serve both the synchronous and the
     * pool-thread permission results.
     */
    private interface CheckPayPerssionListener {
        void checkRusult(boolean isAllow);
    }
}
