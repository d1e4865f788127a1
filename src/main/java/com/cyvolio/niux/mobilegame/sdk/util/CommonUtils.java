/*
 * Persists login users as Gson JSON in a private SharedPreferences file and reads back the last
 * one; it also checks connectivity and converts dp to pixels. saveLoginUser writes the user record
 * and the last-name pointer in one apply(). A lookup by context then follows "last" to "user_"
 * plus that name.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.cyvolio.niux.mobilegame.sdk.vo.LoginUser;

/**
 * 登录用户保存在SharedPreferences中: "last" 为最后登录的用户名, "user_"+用户名 为该用户
 */
public class CommonUtils {
	private static final String PREFS_NAME = "niux_login_users";

	public static void saveLoginUser(Context context, int userid, String userName, String password,
			String checkSum, int loginType) {
		LoginUser user = new LoginUser(userid, userName, password, checkSum, loginType);
		// Saving the same name again overwrites its record; apply() writes to disk asynchronously.
		getPrefs(context).edit().putString("user_" + userName, new Gson().toJson(user))
				.putString("last", userName).apply();
	}

	public static String getLastLoginUser(Context context) {
		return getPrefs(context).getString("last", null);
	}

	public static LoginUser getLoginUserByUsername(Context context, String userName) {
		// A null name or a missing record gives null, so getLoginUserByContext returns null when
		// nobody has logged in.
		String json = userName == null ? null : getPrefs(context).getString("user_" + userName, null);
		return json == null ? null : new Gson().fromJson(json, LoginUser.class);
	}

	public static LoginUser getLoginUserByContext(Context context) {
		return getLoginUserByUsername(context, getLastLoginUser(context));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when an active network exists and is connected.
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
