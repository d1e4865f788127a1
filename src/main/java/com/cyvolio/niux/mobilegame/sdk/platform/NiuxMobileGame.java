/*
 * Singleton facade the game calls. init stores the game name, the exchange settings and the
 * listener, then reports initialization. login, charge, logout and exit drive the SDK screens,
 * LoginService and the floating windows, and report back through that stored listener. init must
 * run before logout, exit or any listener lookup, since those dereference the listener.
 */
package com.cyvolio.niux.mobilegame.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.ui.ChargeCenterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginingActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.MyWindowManager;
import com.cyvolio.niux.mobilegame.sdk.util.CommonUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

/**
 * SDK入口,游戏通过它初始化、登录、充值、注销和退出
 */
public class NiuxMobileGame {
	private static NiuxMobileGame instance;

	private String gameName;
	// 1元兑换的游戏币数量
	private int exchangeRate;
	private String exchangeUnit;
	private NiuxMobileGameListener listener;

	/**
	 * Synchronized lazy creation, so concurrent first calls share a single instance.
	 */
	public static synchronized NiuxMobileGame getInstance() {
		if (instance == null) {
			instance = new NiuxMobileGame();
		}
		return instance;
	}

	public void init(String gameName, int exchangeRate, String exchangeUnit,
			NiuxMobileGameListener listener) {
		this.gameName = gameName;
		this.exchangeRate = exchangeRate;
		this.exchangeUnit = exchangeUnit;
		this.listener = listener;
		// Reports code 0 at once; no other setup happens here.
		listener.onSDKInitialized(0);
	}

	/**
	 * 有上次登录的用户时快速登录,否则打开登录界面
	 */
	public void login(Activity activity) {
		// Reads the last-saved user name from SharedPreferences and that name's record. If the
		// record exists, its saved credentials go to LoginingActivity for a quick login; otherwise
		// the full login screen opens.
		LoginUser loginUser = CommonUtils.getLoginUserByContext(activity);
		Intent intent;
		if (loginUser != null) {
			intent = new Intent(activity, LoginingActivity.class);
			intent.putExtra("userid", loginUser.getUserId());
			intent.putExtra("username", loginUser.getUserName());
			intent.putExtra("password", loginUser.getPassWord());
			intent.putExtra("checkSum", loginUser.getCheckSum());
		} else {
			intent = new Intent(activity, LoginActivity.class);
		}
		activity.startActivity(intent);
	}

	public void charge(Activity activity, String serverId, String roleId, int money, String payExt) {
		Intent intent = new Intent(activity, ChargeCenterActivity.class);
		intent.putExtra("serverid", serverId);
		intent.putExtra("roleid", roleId);
		intent.putExtra("money", money);
		// These extra keys are what ChargeCenterActivity receives with the order.
		intent.putExtra("PayExtParam", payExt);
		activity.startActivity(intent);
	}

	public void logout() {
		// Clears only the in-memory session; the saved user stays in SharedPreferences, so the
		// next login() quick-logs them in again.
		LoginService.getInstance().logout();
		listener.onLogout();
	}

	/**
	 * 退出SDK,移除悬浮窗
	 */
	public void exit(Context context) {
		// Removes each floating window type in turn: the small window, the bottom cancel area and
		// the confirm box.
		MyWindowManager.removeSmallWindow(context);
		MyWindowManager.removeLauncher(context);
		MyWindowManager.removeConfirmView(context);
		listener.onSDKFinish();
	}

	public NiuxMobileGameListener getListener() {
		return listener;
	}

	public User getLoginUser() {
		return LoginService.getInstance().getUser();
	}

	public String getGameName() {
		return gameName;
	}

	public int getExchangeRate() {
		return exchangeRate;
	}

	public String getExchangeUnit() {
		return exchangeUnit;
	}
}
