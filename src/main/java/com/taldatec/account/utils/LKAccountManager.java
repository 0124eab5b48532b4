/*
 * Wraps the passport server's HTTP endpoints. Each public method joins
 * AppEnvironment.getBaseAccountUrl() with a path from UrlConfig, fills a parameter map and posts
 * it through one shared HttpUtils. It returns the raw reply text, with null replaced by "".
 * Password fields pass through RSAUtils.encryptWithRSA before sending, and two requests add an
 * MD5-based key. Callers parse the replies themselves, as AccountIntentService does with
 * getInfoByMac.
 */
package com.taldatec.account.utils;

import android.content.Context;

import com.taldatec.common.AppEnvironment;
import com.taldatec.common.HttpUtils;
import com.taldatec.common.Logger;
import com.taldatec.common.MD5;
import com.taldatec.common.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 此类用于封装通行证提供的接口
 */
public class LKAccountManager {
	
	/**
	 * The holder class is initialised on the first getInstance call. JVM class-initialisation
	 * rules make that lazy creation happen once and thread-safely, so every caller gets the same
	 * instance and the same HttpUtils.
	 */
	private static final class LKAccountManagerHolder {
		private static LKAccountManager INSTANCE = new LKAccountManager();
	}

	public static LKAccountManager getInstance() {
		return LKAccountManagerHolder.INSTANCE;
	}

	private LKAccountManager() {
	}

	/** Network */
	private HttpUtils<String> httpUtils = new HttpUtils<String>();
	
	/**
	 * 停止请求
	 */
	public void abort() {
		if (httpUtils != null) {
			// abortPost is called on the single HttpUtils that every request method in this class
			// posts through.
			httpUtils.abortPost();
		}
	}
	
	/**
	 *  游客登录接口
	 */
	public String getGuestAccount(String gameId,String mac, String ip,String key) throws Exception {
		// Unlike most methods here, gameId, MAC, IP and key all come from the caller rather than
		// from Context or AppEnvironment.
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.GUEST_LOGIN_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("gameId", gameId);
		param.put("userMAC", mac);
		param.put("userIP", ip);
		param.put("key", key);
		String result = this.httpUtils.doHttpsPost(url, param);
		if (result == null) {
			result = "";
		}
		// The log runs after the null replacement, which keeps result.toString() from failing on a
		// null reply.
		Logger.d("regRandomLogin result=" + result.toString());
		return result;
	}

	/**
	 * 获取随机账号
	 */
	@Deprecated
	public String randomUser(Context ctx) throws Exception {
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.GET_ACCOUNT_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("userIP", Utils.getPhoneIp(ctx.getApplicationContext()));
		String result = this.httpUtils.doHttpsPost(url, param);
		// This log runs before the null check; string concatenation prints a null reply as "null"
		// without failing.
		Logger.d("Obtain random account request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * 随机注册接口
	 */
	@Deprecated
	public String regRandomUser(Context ctx, String userName, String password) throws Exception {
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.RANDOM_REGISTER_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("gameId", AppEnvironment.getInstance().getAppId());
		param.put("passportName", userName);
		param.put("password", RSAUtils.encryptWithRSA(password));
		// The device ID from Utils.id is sent as userMAC, the same value getInfoByMac later uses
		// to look accounts up.
		param.put("userMAC", Utils.id(ctx));
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Sign in random account request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * 账号注册
	 */
	public String userRegister(Context ctx, String userName, String password, String bindMail,
			String realName,String idCode, String muMac) throws Exception {
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.REGISTER_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", userName);
		param.put("password", RSAUtils.encryptWithRSA(password));
		param.put("bindMail", bindMail);
		param.put("realName", realName);
		param.put("idCode", idCode);
		// userMAC is taken from Utils.id on the application context, not from a method argument.
		param.put("userMAC", Utils.id(ctx.getApplicationContext()));
		param.put("gameId", AppEnvironment.getInstance().getAppId());
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Register account request " + result + ":::" + AppEnvironment.getBaseAccountUrl());
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * 手机号码注册
	 */
	public String userRegisterForPhone(Context ctx , String phoneNo , String password , String validateNum ,String realName,String idCode,String userMac)throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.PHONE_REGISTER_URL;
		Map<String , String > param = new HashMap<String, String>();
		param.put("passportName", phoneNo);
		param.put("password", RSAUtils.encryptWithRSA(password));
		param.put("validate", validateNum);
		param.put("realName", realName);
		// This endpoint receives the ID number under the lower-case key "idcode", while
		// userRegister and modifyIdInfos send "idCode". Each key must match what its endpoint
		// reads.
		param.put("idcode", idCode);
		param.put("userMAC", Utils.id(ctx.getApplicationContext()));
		param.put("gameId", AppEnvironment.getInstance().getAppId());
		String result = this.httpUtils.doHttpsPost(url , param);
		Logger.d("Phone number register request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * 账号登录
	 */
	public String userLogin(Context ctx, String userName, String password, String userType)
			throws Exception {
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.LOGIN_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", userName);
		
		// 登录类型
		param.put("strType", userType);
		
		param.put("password", RSAUtils.encryptWithRSA(password));
		// gameId here comes from the static AppEnvironment.gameId field, while the registration
		// calls use AppEnvironment.getInstance().getAppId().
		param.put("gameId", AppEnvironment.gameId);// 游戏ID
		param.put("userMAC", Utils.id(ctx.getApplicationContext()));
		
		// 日志中不输出密码
		Map<String, String> logParam = new HashMap<String, String>(param);
		logParam.remove("password");
		Logger.i("登录参数：" +  logParam.toString());
		
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Account login request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * 请求发送短信息认证码接口
	 */
	public String sendSMSForPhoneReg(String phoneNum)throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.SEND_MSM_FOR_PHONE_REGISTER_URL;
		Map<String , String > param = new HashMap<String, String>();
		param.put("phoneNum", phoneNum);
		String result = this.httpUtils.doHttpsPost(url , param);
		Logger.d("Send SMS for phone number register request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	/**
	 * 根据设备ID获取相应的账号
	 */
	public String getInfoByMac(Context ctx) throws Exception {
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.GET_HISTORY_ACCOUNT_URL;
		Map<String, String> param = new HashMap<String, String>();
		String muMac = Utils.id(ctx.getApplicationContext());
		// The device ID is the only parameter; the server's reply lists the passports tied to it.
		param.put("userMAC", muMac);
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Acquire history account with device ID request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}

	
	/**
	 *   手机绑定验证码发送
	 */
	public String bindUserSendMessage(Context ctx, String name ,
			String password,String phoneNum)throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.BIND_USER_SEND_MESSAGE_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", name);
		// Sending a code for phone binding already requires the account's password, RSA-encrypted
		// like the one in bindPhoneForUser.
		param.put("password", RSAUtils.encryptWithRSA(password));
		param.put("phoneNum", phoneNum);
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Send SMS for bind phone Request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	
	/**
	 * 绑定手机
	 */
	public String bindPhoneForUser(Context ctx, String name ,
			String password,String phoneNum,String valicode)throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.BIND_PHONE_FOR_USER_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", name);
		param.put("password", RSAUtils.encryptWithRSA(password));
		param.put("phoneNum", phoneNum);
		// The key is "valiCode" here, while verifyValidCode uses "msgCode" and phoneModifyUserPWD
		// uses "phoneValiCode"; each key follows its own endpoint.
		param.put("valiCode", valicode);
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Account bind phone number request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	
	/**
	 * 找回密码(手机)
	 */
	public String sendMsgForModifyUserPwd(Context ctx, String name ,String phoneNum)
			throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.SEND_MSG_FOR_MODIFY_USER_PWD_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", name);
		param.put("phoneNum", phoneNum);
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Find password by phone number request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	

	
	/**
	 * 验证认证码真伪
	 */
	public String verifyValidCode(String name ,String code) throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.VERIFY_VALIDCODE_VALID_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", name);
		param.put("msgCode", code);
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Verify ValidCode Request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
		
	/**
	 * 找回密码（验证码修改密码）
	 */
	public String phoneModifyUserPWD(Context ctx, String name ,String newPW,String phoneValiCode)
			throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.PHONE_MODIFY_USER_PWD_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", name);
		// Only the new password is sent, encrypted; the SMS code stands in for the old password as
		// proof of ownership.
		param.put("newPW", RSAUtils.encryptWithRSA(newPW));
		param.put("phoneValiCode", phoneValiCode);
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Modify password by valid code request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	

	public String bindPassport(Context ctx, String passportName ,String newPassportName,String oldPassword,String password)
			throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.BIND_PASSPORT_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", passportName);
		param.put("newPassportName", newPassportName);
		param.put("newPassword", RSAUtils.encryptWithRSA(password));
		// Unlike the other methods, the device ID is itself RSA-encrypted before being sent as
		// userMAC. The phone IP from Utils.getPhoneIp is added as userIP.
		param.put("userMAC", RSAUtils.encryptWithRSA(Utils.id(ctx.getApplicationContext())));
		param.put("userIP", Utils.getPhoneIp(ctx.getApplicationContext()));
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Guest convert account request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	
	public String modifyIdInfos(Context ctx, String passportName , String password,
			String idCode ,String realName ,String msgCode) throws Exception{
		// realName is URL-encoded as UTF-8 before being put in the map, so "张三" is sent as
		// "%E5%BC%A0%E4%B8%89". The other fields go in as given.
		String encodeNameString = URLEncoder.encode(realName, "UTF-8");
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.MODIFY_ID_INFOS_URL;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportName", passportName);
		param.put("password", RSAUtils.encryptWithRSA(password));
		param.put("idCode", idCode);
		param.put("realName", encodeNameString);
		param.put("gameId", AppEnvironment.gameId);
		param.put("msgCode", msgCode);
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("Anti-addiction request " + result);
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	
	
	/**
	 * 是否绑定手机号码
	 */
	public String isBindPhoneNum(String passportName) throws Exception {
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.IS_BIND_PHONENUM_URL ;
		Map<String , String > param = new HashMap<String , String >();
		param.put("passportName", passportName);
		String result = this.httpUtils.doHttpsPost(url, param);
		if (result == null) {
			result = "";
		}
		Logger.d("Whether bind phone number request " + result);
		return result;
	}
	
	
	/**
	 * 直接修改密码（通过原有密码验证）
	 */
	public String directModifyUserPWD(Context ctx,String passportName , String original , String newpwd)throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.DIRECT_MODIFY_USER_PWD_URL ;
		Map<String , String > param = new HashMap<String , String >();
		param.put("passportName", passportName);
		param.put("originalPW", RSAUtils.encryptWithRSA(original));
		param.put("newPW", RSAUtils.encryptWithRSA(newpwd));
		// An empty phoneValiCode is sent because this path proves ownership with the original
		// password instead of an SMS code.
		param.put("phoneValiCode", "");
		param.put("userMAC", Utils.id(ctx.getApplicationContext()));
		String result = this.httpUtils.doHttpsPost(url, param);
		if (result == null) {
			result = "";
		}
		Logger.d("Modify password by orignal account and password request " + result);
		return result;
	}
	
	
	/**
	 * 获取服务器配置
	 */
	public String getServerConfig(Context ctx , String gameId) throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.GET_SERVER_CONFIG ;
		Map<String , String > param = new HashMap<String , String >();
		param.put("gameId", gameId);
		// The key is the MD5 of gameId followed by a fixed suffix string, so the same gameId
		// always produces the same key.
		param.put("key", MD5.getMD5(gameId + "SIGN_SALT_PLACEHOLDER"));
		String result = this.httpUtils.doHttpsPost(url, param);
		if (result == null) {
			result = "";
		}
		Logger.d("URL:"+AppEnvironment.getBaseAccountUrl()+"Get config  request " + result);
		return result;
	}
	
	
	public String sendCodeForModifyIdInfo(String userName , String password) throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.SEND_CODE_MODIFY_ID_INFOS_URL ;
		Map<String , String > param = new HashMap<String , String >();
		param.put("passportName", userName);
		param.put("password", RSAUtils.encryptWithRSA(password));
		// The reply is returned without being logged, unlike most other methods here.
		String sendCodeResultString = this.httpUtils.doHttpsPost(url, param);
		if (sendCodeResultString == null) {
			sendCodeResultString = "";
		}
		return sendCodeResultString;
	}
	
	/**
	 * 判断帐号是否已经进行防沉迷系统的登记
	 */
	public String isModifyIDInfos(String userName) throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.IS_MODIFY_IDINFOS_URL;
		Map<String , String> param = new HashMap< String , String>();
		param.put("passportName", userName);
		// The name is lower-cased with a fixed Locale.CHINA before hashing, so "Abc" and "abc"
		// give the same key whatever the device's default locale. A null userName throws
		// NullPointerException to the caller before any request is made.
		param.put("key", MD5.getMD5(userName.toLowerCase(Locale.CHINA) + "SIGN_SALT_PLACEHOLDER"));
		Logger.d("passportName=" + userName + ", key=" + MD5.getMD5(userName + "SIGN_SALT_PLACEHOLDER"));
		String result = this.httpUtils.doHttpsPost(url, param);
		if (result == null) {
			result = "";
		}
		Logger.d("Whether bind IdInfos request " + result);
		return result;
	}
	
	/**
	 * All three values are passed through unchanged as strings, and the full parameter map is
	 * logged, since nothing here is secret.
	 */
	public String getUserRemainTime(Context ctx , String passportId,String gameId,String firstCheck) throws Exception{
		String url = AppEnvironment.getBaseAccountUrl() + UrlConfig.GET_REMAIN_TIME ;
		Map<String, String> param = new HashMap<String, String>();
		param.put("passportId", passportId);
		param.put("gameId", gameId);
		param.put("firstCheck", firstCheck);
		Logger.i("请求参数：" +  param.toString());
		String result = this.httpUtils.doHttpsPost(url, param);
		Logger.d("玩家可玩剩余时间"+result);
		if (result == null) {
			result = "";
		}
		return result;
	}
}
