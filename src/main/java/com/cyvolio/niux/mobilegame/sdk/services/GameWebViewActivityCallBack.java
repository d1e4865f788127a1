/*
 * Single hook run when the payment web view returns to the game.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

/**
 * GameWebViewActivity 返回游戏时执行的回调
 */
public interface GameWebViewActivityCallBack {
	void callback();
}
