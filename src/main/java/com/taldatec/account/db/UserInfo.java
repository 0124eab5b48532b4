/*
 * Holds one account as stored in the database. The password field carries the Base64 text that
 * callers store.
 */
package com.taldatec.account.db;

/**
 * 账号信息：userType 0为游客，1为官方账号；bindState 1为已绑定手机，2为未绑定
 */
public class UserInfo {

	private String userName;
	private String password;
	private int userType;
	private int bindState;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getBindState() {
		return bindState;
	}

	public void setBindState(int bindState) {
		this.bindState = bindState;
	}
}
