/*
 * Draggable floating button. On down it remembers the touch offset inside the view. On move it
 * repositions the window through MyWindowManager and shows and updates the cancel area. On up it
 * removes the cancel area; if the window was over it, the small window is removed and the confirm
 * box opens unless no-remind is set. setParams must be called with the window's layout params
 * before any move.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 小悬浮窗,可拖动,拖到关闭悬浮窗上松开时关闭
 */
public class FloatWindowSmallView extends LinearLayout {

	/**
	 * 小悬浮窗的宽度和高度
	 */
	public static int windowViewWidth;
	public static int windowViewHeight;

	private WindowManager.LayoutParams mParams;

	/**
	 * 手指按下时在小悬浮窗View上的位置
	 */
	private float xInView;
	private float yInView;

	public FloatWindowSmallView(Context context) {
		super(context);
		int layoutID = getResources().getIdentifier("float_window_small", "layout", context.getPackageName());
		LayoutInflater.from(context).inflate(layoutID, this);
		int viewID = getResources().getIdentifier("small_window_layout", "id", context.getPackageName());
		View view = findViewById(viewID);
		windowViewWidth = view.getLayoutParams().width;
		windowViewHeight = view.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Offsets are relative to the view, so dragging keeps the same point of the view under
			// the finger.
			xInView = event.getX();
			yInView = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移动时更新小悬浮窗的位置,并显示关闭悬浮窗
			mParams.x = (int) (event.getRawX() - xInView);
			mParams.y = (int) (event.getRawY() - yInView);
			MyWindowManager.updateViewLayout(this, mParams);
			MyWindowManager.createLauncher(getContext());
			MyWindowManager.updateLauncher();
			break;
		case MotionEvent.ACTION_UP:
			// The ready state is captured before the cancel area is removed.
			boolean readyToCancel = MyWindowManager.isReadyToCancel();
			MyWindowManager.removeLauncher(getContext());
			if (readyToCancel) {
				MyWindowManager.removeSmallWindow(getContext());
				if (!MyWindowManager.getNoRemind()) {
					MyWindowManager.createConfirmView(getContext());
				}
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so this view receives the whole gesture.
		return true;
	}

	/**
	 * 将小悬浮窗的参数传入,用于更新小悬浮窗的位置。
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}
}
