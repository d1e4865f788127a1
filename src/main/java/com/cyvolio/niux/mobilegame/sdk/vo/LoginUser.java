/*
 * Holds one saved login as five values set once by the constructor and only read back through
 * getters; nothing in the class changes them afterwards.
 */
package com.cyvolio.niux.mobilegame.sdk.vo;

/**
 * 保存在本地的登录用户
 */
public class LoginUser {
	private int userId;
	private String userName;
	// 登录返回的MD5密码
	private String passWord;
	private String checkSum;
	// 1 手机登录, 2 帐号登录
	private int loginType;

	/**
	 * Stores the arguments as given, with no checks, so null strings pass straight through to the
	 * getters.
	 */
	public LoginUser(int userId, String userName, String passWord, String checkSum, int loginType) {
		this.userId = userId;
		this.userName = userName;
		this.passWord = passWord;
		this.checkSum = checkSum;
		this.loginType = loginType;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public int getLoginType() {
		return loginType;
	}
}
