package com.cyvolio.common.member;

/**
 * Stand-in for the account SDK's callback class (the real account SDK cannot be had here).
 * Each callback hands back the userdata its call was given.
 */
public abstract class XLOnUserListener {
	/** 登录结果, password 为MD5密码 */
	public void onUserLogin(int errorCode, int userId, String userName, String password,
			String checkSum, Object userdata) {
	}

	/** 图片验证码, picture 为PNG数据 */
	public void onVerifyCode(int errorCode, String verifyKey, byte[] picture, Object userdata) {
	}

	/** 注册结果 */
	public void onUserRegister(int errorCode, int userId, String userName, String checkSum,
			Object userdata) {
	}

	/** 手机验证码发送结果 */
	public void onPhoneCodeSent(int errorCode, String phone, Object userdata) {
	}
}
