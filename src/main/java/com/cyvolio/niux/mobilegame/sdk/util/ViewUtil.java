/*
 * Looks up a view by its id name in the host app's resources, so SDK screens find controls without
 * compile-time ids.
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import android.app.Activity;
import android.view.View;

public class ViewUtil {
	/**
	 * 按id名称查找界面上的控件
	 */
	public static View findView(String idName, Activity activity) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return activity.findViewById(id);
	}
}
