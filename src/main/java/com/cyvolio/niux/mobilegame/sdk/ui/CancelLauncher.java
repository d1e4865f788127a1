/*
 * Cancel target shown at the bottom of the screen while the small window is dragged. It records
 * its image size in static fields and swaps the image between a normal and a ready drawable,
 * looked up by resource name.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 屏幕底部的关闭悬浮窗区域
 */
public class CancelLauncher extends LinearLayout {

	/**
	 * 关闭悬浮窗的宽度和高度
	 */
	public static int width;
	public static int height;

	private ImageView mLauncherImage;

	public CancelLauncher(Context context) {
		super(context);
		int layoutID = getResources().getIdentifier("float_window_launcher", "layout", context.getPackageName());
		LayoutInflater.from(context).inflate(layoutID, this);
		int imageID = getResources().getIdentifier("launcher_img", "id", context.getPackageName());
		mLauncherImage = (ImageView) findViewById(imageID);
		width = mLauncherImage.getLayoutParams().width;
		// The static size comes from the last constructed instance's layout params.
		height = mLauncherImage.getLayoutParams().height;
	}

	/**
	 * 小悬浮窗进入关闭区域时显示准备关闭的样式
	 */
	public void updateLauncherStatus(boolean ready) {
		// Drawable names are resolved in the host package at each call.
		String name = ready ? "float_launcher_ready" : "float_launcher_normal";
		mLauncherImage.setImageResource(getResources().getIdentifier(name, "drawable",
				getContext().getPackageName()));
	}
}
