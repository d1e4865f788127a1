/*
 * Builds the web payment URL for a charge and posts the outcome to the given Handler; nothing is
 * sent over the network here. No logged-in user in LoginService gives message 3, and an
 * unsupported charge way gives 4. Otherwise message 1 carries a map whose url entry is the payment
 * page, with user, amount, server, role, way and extra parameters in its query.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成充值订单的网页支付地址,结果以ChargeCenterActivity的消息码发给handler
 */
public class ChargeService {
	private static final String PAY_URL = "https://pay.example/mobile/sdkpay.html";

	// message codes, the same as ChargeCenterActivity's
	private static final int CHARGE_REQUEST_SUCCESS_URL = 1;
	private static final int CHARGE_NO_LOGIN = 3;
	private static final int UNKNOWN_CHARGE_WAY = 4;

	// charge ways
	private static final int CHARGE_WAY_ALIPAY_WEB = 1;
	private static final int CHARGE_WAY_CREDIT_CARD = 2;

	private Handler mHandler;

	public ChargeService(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public void processCharge(int chargeWay, int money, String serverId, String roleId, String payExt) {
		User user = LoginService.getInstance().getUser();
		Message msg = Message.obtain();
		// The login check comes first, so an unknown way with no user still reports 3.
		if (user == null) {
			msg.what = CHARGE_NO_LOGIN;
		} else if (chargeWay != CHARGE_WAY_ALIPAY_WEB && chargeWay != CHARGE_WAY_CREDIT_CARD) {
			msg.what = UNKNOWN_CHARGE_WAY;
		} else {
			// appendQueryParameter encodes each value; for example, money 6 with charge way 1 adds
			// money=6 and chargeway=1 to the query.
			String url = Uri.parse(PAY_URL).buildUpon()
					.appendQueryParameter("userid", String.valueOf(user.getUserId()))
					.appendQueryParameter("jumpkey", user.getJumpKey())
					.appendQueryParameter("money", String.valueOf(money))
					.appendQueryParameter("serverid", serverId)
					.appendQueryParameter("roleid", roleId)
					.appendQueryParameter("chargeway", String.valueOf(chargeWay))
					.appendQueryParameter("PayExtParam", payExt)
					.build().toString();
			Map<String, String> result = new HashMap<String, String>();
			result.put("url", url);
			msg.what = CHARGE_REQUEST_SUCCESS_URL;
			msg.obj = result;
		}
		// Exactly one message is posted per call, on every path.
		mHandler.sendMessage(msg);
	}
}
