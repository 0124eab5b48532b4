/*
 * Groups the callback interfaces through which the SDK reports init, logout, account switch,
 * login, phone binding, payment, quit and remaining-play-time results to the game. LKInitListener,
 * LKLoginListener and LKBindPhoneListener also hold the int result codes that
 * LKPlatform.handleActivityResult compares against the account activity's resultCode for
 * requestCode 1. Those codes share one switch, so each must stay distinct from the others.
 */
package com.taldatec.platform;

/**
 * 一些回调事件的接口
 */
public class LKListener {
    
    /**
     * init完成后的回调监听器
     */
    public interface LKInitListener {
        //切换账号和用户退出时使用的resultCode
        public static final int LOGOUT = 3;
        /**
         * Both this and LOGOUT are matched in handleActivityResult next to LOGIN_SUCCESS,
         * LOGIN_FAILED and BIND_PHONE, so a new code must not reuse 1, 2, 3, 4 or 13.
         */
        public static final int SWITCH_ACCOUNT = 13;
        
        /**
         * LKPlatform.LKInit calls this synchronously as its last step, after config, key and
         * floating bar setup, whether or not the background auto-login request has finished.
         */
        void onInitFinish();
        
        /**
         * Invoked from handleActivityResult when the account activity returns the LOGOUT code for
         * requestCode 1.
         */
        void onLogoutFinish();
        
        void onInitFailed();
        
        /**
         * 切换账号后
         */
        void onSwitchAccountSuccess(String userName, String userId, String token);
        
        /**
         * 切换账号失败
         */
        void onSwitchAccountFailed(String errorMsg);
        
    }
    
    /**
     * 登录后的回调监听器
     */
    public interface LKLoginListener {
        //登录成功标志
        public static final int LOGIN_SUCCESS = 1;
        //登录失败标志
        public static final int LOGIN_FAILED = 2;
        
        /**
         * 登录成功后的回调方法
         */
        void onLoginSuccess(String userName, String userId, String token);
        
        /**
         * 登录失败后的回调方法
         */
        void onLoginFailed(String errorMsg);
        
        /**
         * 登录取消的回调方法
         */
        void onLoginCancel();
    }
    
    /**
     * 绑定手机的回调监听器
     */
    public interface LKBindPhoneListener {
        //绑定手机标志
        public static final int BIND_PHONE = 4;
        
        /**
         * 绑定手机成功（官方账号）
         */
        void onBindPhone(String userName);
    }
    
    /**
     * 注销账号（切换账号）后回调
     *
     */
    public interface LKLogoutListener {
        
        /**
         * LKLogout calls this on the caller's thread right after clearing the session; the
         * floating bar hide is only posted to the main looper, so it may not have run yet.
         */
        public void onLogout();
    }
    
    /**
     * 支付后的回调监听器
     */
    public interface LKPayListener {
        
        /**
         * 支付成功后的回调方法
         *
         */
        public void onPaySuccess(String merchandiseRecordId);
        
        /**
         * 支付失败后的回调方法
         */
        public void onPayFailed();
        
        /**
         * 支付取消后的回调方法
         */
        public void onPayCancel();
    }
    
    /**
     * 退出时回调监听器
     *
     */
    public interface LKQuitListener {
        /**
         * 退出游戏
         */
        public void onQuit();
		/**
		 * 取消退出，继续游戏
		 */
        public void onCancel();
    }
    
    /**
     * 剩余可玩时间的回调监听器
     */
    public interface LKRemainTimeListener {
        /**
         * resultCode is the server's "resultCode" field parsed to int and remainTime is passed
         * through as the raw string; called on the thread that called getRemainTime.
         */
        public void onRemainTime(int resultCode, String remainTime);
    }
}
