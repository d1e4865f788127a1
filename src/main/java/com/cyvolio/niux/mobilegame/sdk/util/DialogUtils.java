/*
 * Builds alert and confirm dialogs without showing them; the caller decides when to call show().
 */
package com.cyvolio.niux.mobilegame.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * 提示框,返回未显示的对话框,由调用者show()
 */
public class DialogUtils {
	public static AlertDialog alert(Context context, String title, String message, String buttonText,
			OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText == null ? "确定" : buttonText, listener).create();
	}

	public static AlertDialog confirm(Context context, String title, String message, String negativeText,
			String positiveText, OnClickListener negative, OnClickListener positive) {
		// Both button texts are used as given, with no default.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(negativeText, negative).setPositiveButton(positiveText, positive).create();
	}
}
