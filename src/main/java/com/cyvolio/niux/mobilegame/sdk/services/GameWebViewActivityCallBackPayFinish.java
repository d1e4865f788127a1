/*
 * Captures a finished order's server, amount and order id. When invoked on return to the game, it
 * reports the charge as finished through the game's listener.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;

/**
 * 网页支付完成后,返回游戏时通知游戏充值完成
 */
public class GameWebViewActivityCallBackPayFinish implements GameWebViewActivityCallBack {
	private String serverId;
	private int money;
	private String orderId;

	public GameWebViewActivityCallBackPayFinish(String serverId, int money, String orderId) {
		this.serverId = serverId;
		this.money = money;
		this.orderId = orderId;
	}

	@Override
	public void callback() {
		// Requires NiuxMobileGame.init to have set a listener.
		NiuxMobileGame.getInstance().getListener().onChargeFinish(money, serverId, orderId);
	}
}
