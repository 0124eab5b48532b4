/*
 * Holds the constant strings used by the passport client: two base addresses, an RSA public key in
 * Base64 text, and relative endpoint paths. LKAccountManager appends each path directly to
 * AppEnvironment.getBaseAccountUrl(). That is why the base addresses end in "/" and the paths have
 * no leading slash. A path must match the server endpoint's name exactly.
 */
package com.taldatec.account.utils;

/**
 * 此类配置了各种请求的地址
 *
 */
public class UrlConfig {
	
	// 测试地址
	public static final String ACCOUNT_BASE_URL_TEST = "http://203.0.113.53:14605/";
	
	// 正式服地址
	public static final String ACCOUNT_BASE_URL_OFFICIAL = "https://passportapi.example/";

	// 公钥
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0kGMyi0cqxSqlECeXvz6IYlnMSc7RxAfm2cr2Y/h56++uhhr0G1osk+IFgRmTIfLMnv2mKv9bGqO3DV0TTL0UOODq+Q8ewcm0BXQy3KI2J2XAWSSD6Zi7BdYF4CHdmWWkawZqvY01Nw7B2JD4k78sjl0P20QYQrsgnX0jtnyPZQIDAQAB";

	public static final String GUEST_LOGIN_URL = "regRandomLogin"; // 游客登录地址

	public static final String GET_ACCOUNT_URL = "randomUser"; // 获取随机账号地址

	public static final String RANDOM_REGISTER_URL = "regRandomUser"; // 随机注册地址

	public static final String REGISTER_URL = "userRegister"; // 注册地址

	public static final String LOGIN_URL = "userLogin"; // 登录地址

	public static final String GET_HISTORY_ACCOUNT_URL = "getPassportByMac"; // 获取账号地址

	public static final String BIND_USER_SEND_MESSAGE_URL = "bindUserSendMessage"; // 绑定手机时-发送绑定验证码

	public static final String BIND_PHONE_FOR_USER_URL = "bindPhoneForUser"; // 绑定手机

	public static final String SEND_MSG_FOR_MODIFY_USER_PWD_URL = "sendMsgForModifyUserPwd"; // 找回密码(手机)

	public static final String SEND_MSM_FOR_PHONE_REGISTER_URL = "sendMsgForUserReg";        //发送短信验证码
	
	public static final String PHONE_REGISTER_URL = "userRegForPhone";     //手机号注册接口
	
	public static final String VERIFY_VALIDCODE_VALID_URL = "validatMsgCode";           //验证认证码真伪
	
	public static final String PHONE_MODIFY_USER_PWD_URL = "phoneModifyUserPWD" ;       //通过验证码修改密码
	
	/**
	 * Used by bindPassport, which sends the new name and password plus an encrypted device ID.
	 */
	public static final String BIND_PASSPORT_URL = "bindPassportWithOutCheckPW";       //游客通行证转为正常通行证
	
	public static final String MODIFY_ID_INFOS_URL = "modifyIdInfosWithBindPhoneCheck" ; 	//实名制
	
	public static final String IS_BIND_PHONENUM_URL = "isBindPhoneNum" ;    //是否绑定手机号码接口
	
	public static final String DIRECT_MODIFY_USER_PWD_URL = "directModifyUserPWD" ;    //直接修改密码接口（通过原有密码验证）
	
	/**
	 * Used by getServerConfig, whose request carries gameId plus an MD5 key derived from it.
	 */
	public static final String GET_SERVER_CONFIG = "getSDKConfig" ;
	
	public static final String SEND_CODE_MODIFY_ID_INFOS_URL = "sendMsgForPerfectIDCard" ; //发送实名制验证码
 
	/**
	 * Used by isModifyIDInfos, which signs the request with an MD5 of the lower-cased passport
	 * name.
	 */
	public static final String IS_MODIFY_IDINFOS_URL = "checkUserIsModifyIDINFOS" ; //检查是否进行了实名制登记
	
	/**
	 * Used by getUserRemainTime with passportId, gameId and firstCheck, all sent unencrypted.
	 */
	public static final String GET_REMAIN_TIME = "checkUserRemainTime" ; 
}
