package com.cyvolio.niux.mobilegame.sdk.listener;

import com.cyvolio.niux.mobilegame.sdk.vo.User;

/**
 * 事件监听回调抽象类
 */
public abstract class NiuxMobileGameListener {
	/**
	 * 监听SDK初始化完成
	 * @param initialResult 初始化结果
	 */
	public void onSDKInitialized(int initialResult) {
	}
	
	/**
	 * 监听SDK退出页面
	 */
	public void onAcitvityFinish() {
	}

	/**
	 * 监听登录流程完成并返回用户信息
	 * @param result 登录结果
	 * @param user 登录用户信息
	 */
	public void onLoginFinish(int result, User user) {
	}

	/**
	 * 充值开始时回调
	 */
	public void onChargeStart(int money,String serverid,String orderid) {
	}

	/**
	 * 充值完成后回调
	 */
	public void onChargeFinish(int money,String serverid,String orderid) {
	}

	/**
	 * 监听SDK完全退出事件
     */
	public void onSDKFinish(){
		
	}
	
	
	/**
	 * 用户注销回调
	 */
	public void onLogout(){
		
	}
	
}
