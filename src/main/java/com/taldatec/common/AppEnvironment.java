/*
 * Holds process-wide SDK state: public static screen and game fields, a singleton with the
 * session's app id, login flag, token, passport id and user, and a Config read from manifest
 * meta-data. The account pages write the session values after a login or bind and read the user
 * back for later requests. Base URLs come from Config: an explicit URL wins, otherwise the debug
 * flag picks the test or official address.
 */
package com.taldatec.common;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.account.db.UserInfo;
import com.taldatec.account.utils.UrlConfig;

/**
 * SDK运行环境：当前会话的账号信息与清单文件中的配置
 */
public class AppEnvironment {

	// 支付测试地址
	private static final String PAY_BASE_URL_TEST = "http://payapi-test.example/";

	// 支付正式地址
	private static final String PAY_BASE_URL_OFFICIAL = "https://payapi.example/";

	public static String gameId;
	public static int screenWidth;
	public static int screenHeight;
	public static int orientation;
	public static String pay_version;

	private static final AppEnvironment INSTANCE = new AppEnvironment();
	/**
	 * Until initConfig runs, this default has all flags false and all URLs null, so the base URL
	 * getters return the official addresses.
	 */
	private static Config config = new Config();

	private String appId;
	private boolean login;
	private String token;
	private String passportId;
	private UserInfo userInfo;

	private AppEnvironment() {
	}

	public static AppEnvironment getInstance() {
		return INSTANCE;
	}

	/**
	 * 从清单文件的meta-data中读取SDK配置
	 */
	public static void initConfig(Context context) {
		// A fresh Config is filled and then swapped in with one assignment, so readers never see a
		// half-filled one.
		Config c = new Config();
		// Only the exact text "true" turns a flag on. A missing key or any other value leaves it
		// false.
		c.debug = "true".equals(HintHelper.getMeteDataByKey(context, "LK_DEBUG"));
		c.imposedAnti = "true".equals(HintHelper.getMeteDataByKey(context, "LK_IMPOSED_ANTI"));
		c.showFloat = "true".equals(HintHelper.getMeteDataByKey(context, "LK_SHOW_FLOAT"));
		c.accountUrl = HintHelper.getMeteDataByKey(context, "LK_ACCOUNT_URL");
		c.payUrl = HintHelper.getMeteDataByKey(context, "LK_PAY_URL");
		c.forumUrl = HintHelper.getMeteDataByKey(context, "LK_FORUM_URL");
		config = c;
	}

	public static Config getConfig() {
		return config;
	}

	public static String getBaseAccountUrl() {
		// Example: LK_ACCOUNT_URL unset and LK_DEBUG "true" give UrlConfig.ACCOUNT_BASE_URL_TEST.
		// With LK_ACCOUNT_URL set, that value is used whatever the debug flag says.
		if (!TextUtils.isEmpty(config.accountUrl)) {
			return config.accountUrl;
		}
		return config.debug ? UrlConfig.ACCOUNT_BASE_URL_TEST : UrlConfig.ACCOUNT_BASE_URL_OFFICIAL;
	}

	public static String getBasePayUrl() {
		if (!TextUtils.isEmpty(config.payUrl)) {
			return config.payUrl;
		}
		// Same order as the account URL, using the two pay addresses declared above.
		return config.debug ? PAY_BASE_URL_TEST : PAY_BASE_URL_OFFICIAL;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPassportId() {
		return passportId;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 清单文件中的SDK配置
	 */
	public static class Config {
		private boolean debug;
		private boolean imposedAnti;
		private boolean showFloat;
		private String accountUrl;
		private String payUrl;
		private String forumUrl;

		public boolean isDebug() {
			return debug;
		}

		public boolean isImposedAnti() {
			return imposedAnti;
		}

		public boolean isShowFloat() {
			return showFloat;
		}

		public String getForumUrl() {
			return forumUrl;
		}

		@Override
		public String toString() {
			return "Config{debug=" + debug + ", imposedAnti=" + imposedAnti + ", showFloat=" + showFloat
					+ ", accountUrl=" + accountUrl + ", payUrl=" + payUrl + ", forumUrl=" + forumUrl + "}";
		}
	}
}
