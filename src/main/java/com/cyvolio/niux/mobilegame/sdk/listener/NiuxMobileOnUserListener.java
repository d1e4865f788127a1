/*
 * Turns each account-service callback into a Message on the Handler passed as userdata. Each
 * callback's fields are packed into a Bundle and its result code into arg1. The screens can then
 * handle results on that Handler's thread. PhoneRegisterActivity and RegisterActivity create a
 * fresh instance per request.
 */
package com.cyvolio.niux.mobilegame.sdk.listener;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.common.member.XLOnUserListener;

/**
 * 将帐号服务的回调转成消息,发给调用时作为userdata传入的Handler
 * what: 1 图片验证码, 2 登录结果, 4 注册结果, 5 手机验证码已发送; arg1 为返回码
 */
public class NiuxMobileOnUserListener extends XLOnUserListener {

	@Override
	public void onUserLogin(int errorCode, int userId, String userName, String password,
			String checkSum, Object userdata) {
		Bundle data = new Bundle();
		data.putInt("userid", userId);
		data.putString("username", userName);
		data.putString("password", password);
		data.putString("checkSum", checkSum);
		send(userdata, 2, errorCode, data);
	}

	@Override
	public void onVerifyCode(int errorCode, String verifyKey, byte[] picture, Object userdata) {
		Bundle data = new Bundle();
		// The bytes are decoded here so the receiving screen gets a ready Bitmap under
		// verifyCodeBitMap.
		data.putParcelable("verifyCodeBitMap", BitmapFactory.decodeByteArray(picture, 0, picture.length));
		data.putString("verifyKey", verifyKey);
		send(userdata, 1, errorCode, data);
	}

	@Override
	public void onUserRegister(int errorCode, int userId, String userName, String checkSum,
			Object userdata) {
		Bundle data = new Bundle();
		data.putInt("userid", userId);
		data.putString("username", userName);
		data.putString("checkSum", checkSum);
		send(userdata, 4, errorCode, data);
	}

	@Override
	public void onPhoneCodeSent(int errorCode, String phone, Object userdata) {
		send(userdata, 5, errorCode, new Bundle());
	}

	/**
	 * userdata must be a Handler. arg2 is always 0, and the Bundle is attached even when empty, as
	 * for what 5.
	 */
	private void send(Object userdata, int what, int errorCode, Bundle data) {
		Handler handler = (Handler) userdata;
		Message msg = handler.obtainMessage(what, errorCode, 0);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
