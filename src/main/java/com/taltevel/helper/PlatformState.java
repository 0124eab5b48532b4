/*
 * Connects the game's listener callbacks to the SYSDK platform singletons. init registers one
 * platform listener whose integer codes report init, login, logout, pay and exit results. Every
 * later request only triggers a platform action, and its outcome arrives through that shared
 * listener, so init must run first. Each request must also store its listener in a field before
 * the platform answers. A platform login is checked by a signed server post before the game hears
 * of it. Pay first posts a signed prepay order, keeps the returned order id and product details in
 * fields, and then hands the order to the platform on the main thread. Activity lifecycle events
 * are passed on to SPluginWrapper.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taldatec.okhttp.HttpListener;
import com.taldatec.okhttp.HttpUtils;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;
import com.sy.framework.share.SYSDKShare;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台接口的实际实现类
 */
public class PlatformState {


    /**
     * Eager singleton: all state below is shared by every caller, and each new pay or login call
     * replaces the listener and order details that the platform callback will use.
     */
    private static final PlatformState _instance = new PlatformState();

    public static PlatformState getInstance() {
        return _instance;
    }

    /**
     * Set by init and read by the platform callback for the init results and also for a logout
     * started on the platform side (code 5).
     */
    private Listener.InitListener mInitListener;
    /**
     * Stored by login and used both by the platform callback's login-failure code and by
     * loginAuth; loginAuth makes no server request at all while this is still null.
     */
    private Listener.LoginListener mLoginListener;
    private Listener.ExitListener mExitListener;
    /**
     * Replaced on every pay call; codes 7 and 8 of the platform callback report to whichever
     * listener was stored last.
     */
    private Listener.PayListener mPayListener;
    Activity mActivity;//平台登录需要接收Activity的全局变量

    /**
     * These order fields are filled only after the prepay response reports result 1, and they are
     * read back to build the PayInfo when the platform reports pay success.
     */
    String orderId;//充值订单id
    String amount;
    String productId;
    String productName;
    String goodsNum;

    /**
     * 初始化方法，每次游戏启动时都会被调用
     */
    public void init(final Activity activity, final Listener.InitListener listener) {
        Logger.i("call init method.");
        mActivity = activity;
        mInitListener = listener;
        // Listener registration and SDK init run together on the UI thread, with the listeners set
        // before SYSDK.init so that the init result codes 1 and 2 already have a receiver.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //设置悠谷登录、注销、退出监听
                SYSDKPlatform.getInstance().setListener(new SYSDKListener() {
                    @Override
                    public void onCallBack(int code, Map<String, String> map) {
                        // Codes outside 1–10 match no case and are ignored.
                        switch (code) {
                            case 1://初始化成功
                                InitInfo info = new InitInfo(true);
                                // Marks the exit UI as provided, which matches exit() only calling
                                // the platform's doExit and then waiting for code 9 or 10.
                                info.setHasExitUI(true);
                                mInitListener.onInitSuccess(info);
                                Logger.i("初始化成功");
                                break;
                            case 2://初始化失败
                                mInitListener.onInitFailed("");
                                Logger.i("初始化失败");
                                break;
                            case 3://登录成功的回调
                                String userId = map.get("userId");
                                String token = map.get("token");
                                Logger.i("悠谷登录成功，开始登录认证");
                                // A platform login alone does not complete the login: the userId
                                // and token are first verified by the server in loginAuth, and the
                                // game's listener hears of success only from there.
                                loginAuth(activity, userId, token);
                                break;
                            case 4://登录失败的回调
                                Logger.i("悠谷登录失败");
                                mLoginListener.onloginFailed("悠谷登录失败");
                                break;
                            case 5://注销成功的回调
                                // A logout started by the platform is reported through the init
                                // listener, separately from the LogoutListener that logout()
                                // answers directly.
                                mInitListener.onLogoutSuccess();
                                Logger.i("注销成功");
                                break;
                            case 6://注销失败的回调
                                Logger.i("注销失败");
                                break;
                            case 7://支付成功的回调
                                // Built from the fields saved when the prepay succeeded, not from
                                // anything in the callback map.
                                PayInfo payInfo = new PayInfo(amount, productId, orderId);
                                payInfo.setProductName(productName);
                                payInfo.setGoodsNum(goodsNum);
                                mPayListener.onPaySuccess(payInfo);
                                Logger.i("支付成功");
                                break;
                            case 8://支付失败的回调
                                Logger.i("悠谷支付失败");
                                mPayListener.onPayFailed("悠谷支付失败");
                                break;
                            case 9://平台退出成功的回调
                                Logger.i("平台退出成功");
                                // Both exit codes request finish on the activity before notifying
                                // the exit listener.
                                activity.finish();
                                mExitListener.onExitSuccess();
                                break;
                            case 10://游戏退出成功的回调
                                //游戏退出
                                activity.finish();
                                Logger.i("游戏退出成功");
                                mExitListener.onExitSuccess();
                                break;
                        }
                    }
                });
                //设置分享回调
                SYSDKShare.getInstance().setListener(new SYSDKListener() {
                    @Override
                    public void onCallBack(int code, Map<String, String> map) {
                        if (code == 0) {
                            //分享成功
                            int socialId = Integer.parseInt(map.get("socialId"));
                            Logger.i("分享成功，socialId:"+socialId+"\t"+map.toString());
                        } else if (code == 1) {
                            //分享失败
                            Logger.i(map.toString());
                        }
                    }
                });

                //游戏初始化，设置游戏相关信息
                Map<String, String> initInfo = new HashMap<String, String>();
                // Fixed game identity fields passed to SYSDK.init together with the activity.
                initInfo.put("name", "十万个冷笑话番剧版BT3");
                initInfo.put("shortName", "swglxhfjbbt3");
                initInfo.put("direction", "0");
                SYSDK.getInstance().setDebug(false);
                SYSDK.getInstance().init(activity, initInfo);
            }
        });
    }

    /**
     * 登录方法
     */
    public void login(final Activity activity, final Listener.LoginListener listener) {
        // Only stores the listener and opens the platform login; the result comes back later as
        // code 3 or 4 in the callback registered by init.
        mLoginListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SYSDKPlatform.getInstance().doLogin();
            }
        });
    }

    /**
     * 进入游戏，设置角色信息
     */
    public void enterGame(){
        // Posted to the main looper so it can be called from any thread; the role data is read
        // from User when the runnable runs, not when enterGame is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!SYSDKPlatform.getInstance().isLogined()) {
                    Logger.i("未登录状态不能调用setRoleInfo");
                } else {
                    Logger.i("进入游戏成功，开始设置角色信息");
                    Map<String, String> roleInfo = new HashMap<String, String>();
                    roleInfo.put("roleId", User.roleId);
                    roleInfo.put("roleName", User.roleName);
                    roleInfo.put("zoneId", User.serverId);
                    roleInfo.put("zoneName", User.serverName);
                    // The guild name and isNewRole are fixed values rather than taken from User.
                    roleInfo.put("partyName", "公会名称");
                    roleInfo.put("roleLevel", String.valueOf(User.roleLevel));
                    roleInfo.put("roleVipLevel", String.valueOf(User.roleVip));
                    roleInfo.put("balance", User.roleBalance);
                    roleInfo.put("isNewRole", "0");//是否新建角色，是的话传1，反之传0
                    Logger.i("角色信息："+roleInfo.toString());
                    SYSDKPlatform.getInstance().setRoleInfo(roleInfo);
                }
            }
        });
    }

    public void onCreate(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 付费方法
     *
     * @param activity 当前的Activity
     * @param payParams 付费所需要的参数，由客户端提供
     * @param listener 操作监听事件
     */
    public void pay(final Activity activity, final PayParams payParams, Listener.PayListener listener) {
        // The listener is stored before the prepay request so that the platform's later pay result
        // codes can reach it.
        mPayListener = listener;
        Logger.d("Pay params=" + payParams.toString());
        //设置支付信息
        Date currentTime = new Date();
        // The timestamp comes from the device clock, and it is formatted with a fixed locale so
        // the layout does not depend on the device's language settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String paymentTime = formatter.format(currentTime);
        HashMap<String, String> prepayMap = new HashMap<>();
        prepayMap.put("userName", User.channelUserId); //用户ID（必传）
        prepayMap.put("gameId", GlobalUtils.GAME_ID); //游戏ID（必传）
        prepayMap.put("cpId", GlobalUtils.CHANNEL_ID); //CP渠道ID（必传）
        prepayMap.put("gatewayId", User.serverId); //服ID（必传）
        prepayMap.put("chargeMoney", payParams.getAmount());//充值金额（必传）
        prepayMap.put("chargeAmount", payParams.getGoodsNum());//充值数量（必传）
        prepayMap.put("productId", payParams.getProductId());//商品ID（必传）
        prepayMap.put("productDesc", payParams.getProductDesc());//商品描述（可选）
        prepayMap.put("productName", payParams.getProductName());//商品名称（必传）
        prepayMap.put("role", User.roleId); //角色ID（必传）
        prepayMap.put("payMentTime", paymentTime); //交易时间：当前系统时间（必传）
        prepayMap.put("attachCode", payParams.getAttach()); //扩展数据（必传）
        prepayMap.put("expandInfo", ""); //扩展信息
        prepayMap.put("cpSignType", "MD5"); //签名类型
        prepayMap.put("var", GlobalUtils.CHANNEL_VERSION);//版本号

        //拼接sign字段
        String signSource = User.channelUserId + GlobalUtils.CHANNEL_ID + GlobalUtils.GAME_ID;
        String sign = EncryptUtils.getSign(GlobalUtils.PAY_PUBLICKEY, signSource);
        prepayMap.put("sign", sign);//签名（必传）
        //发送充值预下单接口
        HttpUtils.post(activity.getApplicationContext(), GlobalUtils.PREPAY_URL, prepayMap, new HttpListener() {
            @Override
            public void onSuccess(JSONObject result) {
                //获取预下单返回的订单号，调用SDK支付接口
                try {
                    // get throws when the result key is absent, which is caught below.
                    String resultResid = result.get("result").toString();
                    if ("1".equals(resultResid)) {
                        // The order fields are written only here, right before the platform
                        // payment, so they always describe the most recently accepted order.
                        orderId = result.optString("payMentId");//获取订单号
                        amount = payParams.getAmount();
                        productId = payParams.getProductId();
                        productName = payParams.getProductName();
                        goodsNum = payParams.getGoodsNum();
                        payBySYSDK(activity,payParams, orderId);
                    } else {
                        listener.onPayFailed("预下单失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onPayFailed("预下单失败");
                }
            }
            @Override
            public void onFailure(String reason) {
                listener.onPayFailed(reason);
            }
        });

    }

    /**
     * 进入用户中心
     */
    public void userCenter(final Activity activity, String type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //判断悠谷是否有平台中心功能
                if (SYSDKPlatform.getInstance().hasPlatformUserCenter()) {
                    SYSDKPlatform.getInstance().doEnterPlatform();
                }
            }
        });
    }


    /**
     * 注销方法：直接返回注销成功回调，并执行平台的账号切换
     * @param activity 当前的Activity
     * @param listener 操作监听事件
     */
    public void logout(final Activity activity, final Listener.LogoutListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.d("Execute logout method !");
                // Success is reported before the account switch is requested, so the game treats
                // itself as logged out whatever the platform then does. A later logout from the
                // platform arrives separately as code 5 on the init listener.
                listener.onLogoutSuccess();
                //执行注销平台账号的操作
                SYSDKPlatform.getInstance().doAccountSwitch();
            }
        });
    }

    /**
     * 退出方法：调用平台的退出功能，结果由平台回调返回
     * @param activity 当前的Activity
     * @param listener 操作监听事件
     */
    public void exit(final Activity activity, Listener.ExitListener listener) {
        Logger.d("Execute exit method !");
        // Stored before posting so that codes 9 and 10 can find it; the game gets no callback
        // until the platform answers.
        mExitListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //调用平台的退出功能
                SYSDKPlatform.getInstance().doExit();
            }
        });
    }

    public void onStart(Activity activity) {
        SPluginWrapper.onStart();
    }

    public void onRestart(Activity activity) {
        SPluginWrapper.onRestart();
    }

    public void onResume(Activity activity) {
        SPluginWrapper.onResume();
    }

    public void onPause(Activity activity) {
        SPluginWrapper.onPause();
    }
    public void onNewIntent(Intent intent) {
        SPluginWrapper.onNewIntent(intent);
    }

    public void onDestroy(Activity activity) {
        // The SDK is released before the wrapper receives onDestroy.
        SYSDK.getInstance().release();
        SPluginWrapper.onDestroy();
    }

    public void onStop(Activity activity) {
        SPluginWrapper.onStop();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    protected void onSaveInstanceState(Bundle outState) {
        SPluginWrapper.onSaveInstanceState(outState);
    }

    public void onBackPressed() {
        SPluginWrapper.onBackPressed();
    }

    /**
     * 平台登录认证
     * @param activity
     * @param userId
     * @param token
     */
    private void loginAuth(final Activity activity,String userId, String token) {
        // The platform token is wrapped in a JSON object under the token key and sent as the data
        // field of the auth request.
        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no stored LoginListener there is nobody to report to, so no request is made.
        if (mLoginListener != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("channelId", GlobalUtils.CHANNEL_ID);
            map.put("gameId", GlobalUtils.GAME_ID);
            map.put("appId", "");
            map.put("version", GlobalUtils.CHANNEL_VERSION);//对应上传时的版本号
            map.put("userId", userId);//悠谷获取到的userId

            map.put("data", data.toString());
            // The signature is computed over the map as it stands here, so every field must be put
            // before this call and sign added only afterwards.
            String signValue = EncryptUtils.getSign(map);
            map.put("sign", signValue);

            //登录认证
            HttpUtils.post(activity, GlobalUtils.LOGIN_AUTH_URL, map, new HttpListener() {
                @Override
                public void onSuccess(JSONObject jsonresult) {
                    // optInt gives 0 when ret_status is missing, which takes the failure branch.
                    int ret_status = jsonresult.optInt("ret_status");
                    if (ret_status == 1) {//登录认证回传数据：状态值为1表示验证成功
                        JSONObject dataJson = jsonresult.optJSONObject("data");
                        // The token and userId handed to the game come from the server's data
                        // object, not from the platform values passed in.
                        String token = dataJson.optString("token");
                        String channelUserId = dataJson.optString("userId");
                        // pay sends this id as userName
                        User.channelUserId = channelUserId;
                        //创建AuthInfo对象，返回登录回调
                        AuthInfo authInfo = new AuthInfo(channelUserId, token);
                        if (mLoginListener != null) {
                            mLoginListener.onLoginSuccess(authInfo);
                            Logger.i("authInfo:"+authInfo.toString());
                        }
                    } else {
                        Logger.i("LOGIN_FAIL:ret_status=" + ret_status);
                        mLoginListener.onloginFailed("loginAuth  is fail");
                    }
                }

                @Override
                public void onFailure(final String reason) {
                    Logger.i("LOGIN_FAIL:reason=" + reason);
                    mLoginListener.onloginFailed("loginAuth  is fail");
                }
            });
        } else {
            Logger.i("LoginListener is null");
        }

    }

    /**
     * 调用集成平台支付接口
     * @param activity
     * @param orderId
     */
    private void payBySYSDK(final Activity activity, final PayParams payParams, final String orderId) {
        // Runs on the main thread after the prepay response; if the platform is no longer logged
        // in, the order is dropped with only a log line.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!SYSDKPlatform.getInstance().isLogined()) {
                    Logger.i("未登录状态不能调用doPay");
                } else {
                    // Strips the unit characters from User.roleBalance itself, so the change
                    // persists for later calls; for example, 12万 becomes 12, not 120000.
                    if( User.roleBalance.contains("万"))
                    {
                        User.roleBalance = User.roleBalance.replace("万","");
                    }
                    if( User.roleBalance.contains("亿"))
                    {
                        User.roleBalance = User.roleBalance.replace("亿","");
                    }
                    Map<String, String> payInfo = new HashMap<>();
                    payInfo.put("productId", payParams.getProductId()); //道具ID
                    payInfo.put("productName", payParams.getProductName()); //道具名称
                    payInfo.put("productDesc", payParams.getProductDesc()); //道具描述
                    payInfo.put("productPrice", payParams.getAmount()); //道具价格（单位：元）
                    // The count is always sent as 1 and the price as the full amount, while the
                    // prepay sent goodsNum as chargeAmount.
                    payInfo.put("productCount", "1");//道具数量
                    payInfo.put("productType", "0"); //道具类型：0-游戏币/1-礼包
                    payInfo.put("coinName", "元宝"); //虚拟币名称：游戏内货币名称（例：元宝）
                    payInfo.put("coinRate", "1000"); //游戏币转换比例，俗称1元=1000元宝
                    // The server order id travels in extendInfo, which links the platform payment
                    // to the prepay order.
                    payInfo.put("extendInfo", orderId); //扩展字段，CP自定义字段，返回给CP服务器（不能含#号）
                    payInfo.put("roleId", User.roleId); //角色ID（由客户端提供，不能空）
                    payInfo.put("roleName", User.roleName); //角色名称（由客户端提供，不能为空和“html/js”/“unknown”字段）
                    payInfo.put("zoneId", User.serverId); //区ID（由客户端提供，不能空）
                    payInfo.put("zoneName", User.serverName); //区名称（由客户端提供）
                    payInfo.put("partyName", "无");//公会名称，不能传空值
                    payInfo.put("roleLevel", String.valueOf(User.roleLevel));//角色等级
                    payInfo.put("roleVipLevel", String.valueOf(User.roleVip));//VIP等级
                    payInfo.put("balance", User.roleBalance);//余额
                    Logger.i("悠谷支付请求数据："+payInfo.toString());
                    SYSDKPlatform.getInstance().doPay(payInfo);
                }
            }
        });
    }

    public void updatelevel(){
        // Sends only the current User.roleLevel, and only while the platform reports a login.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!SYSDKPlatform.getInstance().isLogined()) {
                    Logger.i("未登录状态不能调用setRoleInfo");
                } else {
                    Logger.i("角色等级"+User.roleLevel);
                    SYSDKPlatform.getInstance().onRoleLevelUpgrade(User.roleLevel);
                }
            }
        });
    }
}
