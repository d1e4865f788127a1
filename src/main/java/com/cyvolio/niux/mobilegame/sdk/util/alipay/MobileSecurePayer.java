/*
 * Hands an order string to the Alipay client on a background thread, after notifying the game that
 * the charge started. The client's result string is posted to the Handler as message 1.
 */
package com.cyvolio.niux.mobilegame.sdk.util.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;

/**
 * 通过支付宝客户端支付,客户端返回的结果字符串以消息1发给handler
 */
public class MobileSecurePayer {
	private int mMoney;
	private String mOrderId;
	private String mServerId;

	public MobileSecurePayer(int money, String orderId, String serverId) {
		mMoney = money;
		mOrderId = orderId;
		mServerId = serverId;
	}

	/**
	 * @param payext 网页给出的订单信息
	 * @return 是否已交给支付宝客户端
	 */
	public boolean pay(final String payext, final Activity activity, final Handler handler) {
		NiuxMobileGame.getInstance().getListener().onChargeStart(mMoney, mServerId, mOrderId);
		// PayTask.pay blocks until the client returns, so it runs off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payext);
				// Posting through the handler brings the result back to the handler's thread.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
		// Always true; failures arrive only in the result string.
		return true;
	}
}
