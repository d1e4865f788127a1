/*
 * Maps account-service result codes to the Chinese prompts shown to players; codes without a case,
 * such as 2 or 4, fall back to a generic retry-later message.
 */
package com.cyvolio.niux.mobilegame.sdk.constants;

/**
 * 帐号服务返回码对应的提示
 */
public class LoginResult {
	public static final int SUCCESS = 0;
	public static final int USER_NOT_EXIST = 1;
	public static final int WRONG_PASSWORD = 3;
	public static final int NEED_VERIFY_CODE = 6;
	public static final int USER_NAME_TAKEN = 7;
	public static final int WRONG_PHONE_CODE = 8;
	public static final int WRONG_VERIFY_CODE = 403;

	/**
	 * The register and phone screens pass a message's arg1 here only when it is nonzero, so the
	 * SUCCESS text is not reached from them.
	 */
	public static String getResultMessage(int result) {
		switch (result) {
			case SUCCESS:
				return "登录成功";
			case USER_NOT_EXIST:
				return "帐号不存在";
			case WRONG_PASSWORD:
				return "密码错误，请重新输入";
			case NEED_VERIFY_CODE:
				return "请输入验证码";
			case USER_NAME_TAKEN:
				return "用户名已被注册";
			case WRONG_PHONE_CODE:
				return "手机验证码错误";
			case WRONG_VERIFY_CODE:
				return "验证码错误，请重新输入";
			default:
				return "登录失败，请稍后重试";
		}
	}
}
