/*
 * Confirmation box shown after the small floating window is dropped on the cancel area. Confirm
 * records the "don't remind" checkbox in MyWindowManager and removes the box; cancel removes the
 * box and recreates the small window. The layout and ids are resolved by name at runtime from the
 * host app's resources.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * 关闭悬浮窗后的确认框: 确定保持关闭, 取消恢复小悬浮窗
 */
public class CancelFloatConfirmView extends LinearLayout {

	/**
	 * 确认框的宽度和高度
	 */
	public static int viewWidth;
	public static int viewHeight;

	public CancelFloatConfirmView(final Context context) {
		super(context);
		String packageName = context.getPackageName();
		int layoutID = getResources().getIdentifier("float_window_confirm", "layout", packageName);
		LayoutInflater.from(context).inflate(layoutID, this);
		View view = findViewById(getResources().getIdentifier("confirm_layout", "id", packageName));
		// Size is read from the inflated layout params and stored statically, so each new instance
		// overwrites the values of the previous one.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		final CheckBox noRemind = (CheckBox) findViewById(getResources().getIdentifier(
				"checkbox_no_remind", "id", packageName));
		findViewById(getResources().getIdentifier("btn_confirm", "id", packageName))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stored before removal, so the next drop on the cancel area can skip the
						// box when checked.
						MyWindowManager.setNoRemind(noRemind.isChecked());
						MyWindowManager.removeConfirmView(context);
					}
				});
		findViewById(getResources().getIdentifier("btn_cancel", "id", packageName))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removed first, then the small window comes back, so the box and the
						// window are not shown together.
						MyWindowManager.removeConfirmView(context);
						MyWindowManager.createSmallWindow(context);
					}
				});
	}
}
