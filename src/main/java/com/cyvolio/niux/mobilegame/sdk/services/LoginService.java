/*
 * Singleton holding the session: the logged-in flag, the verify-code flag and the current User.
 * Screens set the Handler and account listener, and login passes both to the account service,
 * whose callback reaches that Handler. On success a screen calls setIsLogin and setLoginUserInfo,
 * which builds the User and notifies the game. logout clears the session but not
 * SharedPreferences.
 */
package com.cyvolio.niux.mobilegame.sdk.services;

import android.os.Bundle;
import android.os.Handler;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.util.CommonUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

/**
 * 登录状态和当前登录用户
 */
public class LoginService {
	private static LoginService instance;

	private Handler mHandler;
	private XLOnUserListener mXlOnUserListener;
	private boolean mIsLogin;
	private boolean mIsNeedVerifyCode;
	private User mUser;

	public static synchronized LoginService getInstance() {
		if (instance == null) {
			instance = new LoginService();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setXlOnUserListener(XLOnUserListener listener) {
		mXlOnUserListener = listener;
	}

	public boolean getIsLogin() {
		return mIsLogin;
	}

	public void setIsLogin(boolean isLogin) {
		mIsLogin = isLogin;
	}

	public void setIsNeedVerifyCode(boolean isNeedVerifyCode) {
		mIsNeedVerifyCode = isNeedVerifyCode;
	}

	/**
	 * 保存登录结果并通知游戏
	 */
	public void setLoginUserInfo(Bundle bundle) {
		// Built from the Bundle keys written by NiuxMobileOnUserListener; the password in the
		// Bundle is not kept in memory.
		mUser = new User(bundle.getInt("userid"), bundle.getString("username"),
				bundle.getString("checkSum"));
		// The game is always told code 0, so callers must call this only after a successful
		// result.
		NiuxMobileGame.getInstance().getListener().onLoginFinish(0, mUser);
	}

	public User getUser() {
		return mUser;
	}

	/**
	 * 注销当前登录,本地保存的用户保留
	 */
	public void logout() {
		mIsLogin = false;
		mIsNeedVerifyCode = false;
		mUser = null;
	}

	/**
	 * Uses whatever setHandler and setXlOnUserListener last stored, so they must be called first.
	 * userId is not passed on. The flag is false here, where autoLogin passes true with the saved
	 * password.
	 */
	public void login(String userId, String userName, String password, String checkNum,
			String verifyKey, String verifyCode) {
		XLUserUtil.getInstance().userLogin(userName, false, password, checkNum, verifyKey,
				verifyCode, mXlOnUserListener, mHandler);
	}

	/**
	 * 用保存的MD5密码登录输入的用户名,handler为LoginActivity.LoginHandler
	 */
	public void autoLogin(String verifyKey, String verifyCode, XLOnUserListener listener,
			Handler handler) {
		// handler must be a LoginActivity.LoginHandler whose activity is still referenced. The
		// user name comes from that screen's field, and the saved credentials for that name are
		// looked up.
		LoginActivity activity = ((LoginActivity.LoginHandler) handler).mContextRef.get();
		LoginUser user = CommonUtils.getLoginUserByUsername(activity, activity.getUserName());
		XLUserUtil.getInstance().userLogin(user.getUserName(), true, user.getPassWord(),
				user.getCheckSum(), verifyKey, verifyCode, listener, handler);
	}
}
