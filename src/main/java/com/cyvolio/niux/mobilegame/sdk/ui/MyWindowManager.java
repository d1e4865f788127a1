/*
 * Keeps up to three overlay windows as static singletons, added through the system WindowManager:
 * a small floating view, a close target at the bottom centre and a confirm view in the middle.
 * Each create method adds its view only while the stored instance is null, and each remove method
 * clears it, so repeated calls neither duplicate nor double-remove a window. isReadyToCancel
 * compares the stored layout params of the small window and the close target to see whether they
 * overlap, and updateLauncher passes that result on. The WindowManager is fetched from the first
 * Context given and reused after that.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 本类类似service 将对窗口操作做外层封装
 * 包括小悬浮窗FloatWindowSmallView、关闭悬浮窗CancelLauncher和确认框的创建 移除等 
 *
 */
public class MyWindowManager {

	/**
	 * 小悬浮窗View的实例
	 */
	private static FloatWindowSmallView smallWindow;

	/**
	 * 关闭悬浮窗view的实例
	 */
	private static CancelLauncher cancelLauncher;

	/**
	 * 悬浮窗小悬浮窗的参数
	 */
	private static LayoutParams smallWindowParams;

	/**
	 * 悬浮窗关闭悬浮窗的参数
	 */
	private static LayoutParams launcherParams;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private static WindowManager mWindowManager;
	
	/**
	 * Process-wide flag, false by default, kept only as long as this class stays loaded.
	 */
	private static boolean noRemind = false;
	
	/**
	 * 悬浮窗确认框的实例
	 */
	private static CancelFloatConfirmView confirmView;
	
	/**
	 * 悬浮窗确认框的参数
	 */
	private static LayoutParams confirmParams;

	/**
	 * 创建一个小悬浮窗。初始位置为屏幕的右部中间位置。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		// Screen size is read before the null check, so it is queried even when the window already
		// exists.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			smallWindowParams = new LayoutParams();
			// This overlay type, like TYPE_PHONE below, requires the SYSTEM_ALERT_WINDOW
			// permission.
			smallWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			smallWindowParams.format = PixelFormat.RGBA_8888;
			// NOT_FOCUSABLE leaves key input to the app beneath, and NOT_TOUCH_MODAL passes
			// touches outside this view to the windows behind it.
			smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
					| LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// LEFT|TOP gravity makes x and y absolute offsets from the top-left corner, which all
			// the position maths here assumes.
			smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			smallWindowParams.width = FloatWindowSmallView.windowViewWidth;
			smallWindowParams.height = FloatWindowSmallView.windowViewHeight;
			// Example: on a 1080x1920 screen with a width of 150, x = 930 (flush right) and y =
			// 960, so the window's top edge, not its centre, sits at mid-height.
			smallWindowParams.x = screenWidth - smallWindowParams.width;
			smallWindowParams.y = screenHeight/2 ;
			smallWindow.setParams(smallWindowParams);
			mWindowManager.addView(smallWindow, smallWindowParams);
		}
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			// Clearing the field lets the next createSmallWindow build and add a fresh view.
			smallWindow = null;
		}
	}

	/**
	 * 创建一个关闭悬浮窗。初始位置为屏幕的底部中间位置。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void createLauncher(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (cancelLauncher == null) {
			cancelLauncher = new CancelLauncher(context);
			launcherParams = new LayoutParams();
			// Example: on a 1080x1920 screen with a 300x200 launcher, x = 540 - 150 = 390 and y =
			// 1720, so the target is centred horizontally and flush with the bottom.
			launcherParams.x = screenWidth / 2 - CancelLauncher.width / 2;
			launcherParams.y = screenHeight - CancelLauncher.height;
			// Flags are left at zero here, unlike the small window, so this window is focusable.
			launcherParams.type = LayoutParams.TYPE_PHONE;
			launcherParams.format = PixelFormat.RGBA_8888;
			launcherParams.gravity = Gravity.LEFT | Gravity.TOP;
			launcherParams.width = CancelLauncher.width;
			launcherParams.height = CancelLauncher.height;
			mWindowManager.addView(cancelLauncher, launcherParams);
		}
	}

	/**
	 * 将关闭悬浮窗从屏幕上移除。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void removeLauncher(Context context) {
		if (cancelLauncher != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(cancelLauncher);
			cancelLauncher = null;
		}
	}
	
	/**
	 * 创建一个确认悬浮窗。初始位置为屏幕的中间位置。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void createConfirmView(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (confirmView == null) {
			confirmView = new CancelFloatConfirmView(context);
			confirmParams = new LayoutParams();
			confirmParams.x = screenWidth / 2 - CancelFloatConfirmView.viewWidth / 2;
			confirmParams.y = screenHeight /2 - CancelFloatConfirmView.viewHeight / 2;
			confirmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			confirmParams.format = PixelFormat.RGBA_8888;
			confirmParams.gravity = Gravity.LEFT | Gravity.TOP;
			confirmParams.width = CancelFloatConfirmView.viewWidth;
			confirmParams.height = CancelFloatConfirmView.viewHeight;
			windowManager.addView(confirmView, confirmParams);
		}
	}
	
	/**
	 * 关闭确认悬浮窗。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public static void removeConfirmView(Context context) {
		if (confirmView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(confirmView);
			confirmView = null;
		}
	}

	/**
	 * 根据小悬浮窗是否处于关闭区域，更新关闭悬浮窗的状态。
	 */
	public static void updateLauncher() {
		if (cancelLauncher != null) {
			// The target's look follows the overlap test on the current params, so this should be
			// called after each move of the small window.
			cancelLauncher.updateLauncherStatus(isReadyToCancel());
		}
	}

	/**
	 * 判断小悬浮窗是否在关闭悬浮窗的区域内
	 */
	public static boolean isReadyToCancel() {
		// Also reads smallWindowParams, so createSmallWindow must have run first.
		if(cancelLauncher != null){
			boolean isReadyToClose = false;
			boolean isReadyHorizontally = false;
			boolean isReadyVertically = false;
			
			// An edge counts only if it lies strictly inside the launcher's span. Example: with
			// the launcher at 390..690 and the small window at x=600 with width 150, the left edge
			// 600 is inside. A window wider than the launcher with both edges outside it tests
			// false.
			if(smallWindowParams.x > launcherParams.x && smallWindowParams.x < launcherParams.x + launcherParams.width){
				isReadyHorizontally = true;
			}
			else if(smallWindowParams.x + smallWindowParams.width > launcherParams.x 
					&& smallWindowParams.x + smallWindowParams.width < launcherParams.x + launcherParams.width){
				isReadyHorizontally = true;			
			}
			
			if(smallWindowParams.y > launcherParams.y && smallWindowParams.y < launcherParams.y + launcherParams.height){
				isReadyVertically = true;
			}
			else if(smallWindowParams.y + smallWindowParams.height > launcherParams.y 
					&& smallWindowParams.y + smallWindowParams.height < launcherParams.y + launcherParams.height){
				isReadyVertically = true;			
			}
			
			// Both axes must match, so overlapping on one axis alone never reports ready.
			if(isReadyHorizontally && isReadyVertically){
				isReadyToClose = true;
			}
			
			return isReadyToClose;
		}
		else{
			return false;
		}
	}

	/**
	 * 更新View的布局，当悬浮窗位置改变的时，调用此函数更新悬浮窗显示的位置。
	 *
	 * @param view
	 *            需要更新的View。
	 * @param params
	 */
	public static void updateViewLayout(View view, LayoutParams params) {
		// Does nothing until some create or size call has cached the WindowManager.
		if (mWindowManager != null) {
			mWindowManager.updateViewLayout(view, params);
		}
	}

	/**
	 * 获取WindowManager。
	 *
	 * @param context
	 *            必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		// Cached in a static field on the first call, so later calls reuse the WindowManager from
		// the first Context passed, whatever Context they give.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 获取屏幕的宽度信息
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 * @return 返回屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		// Each call fills a new DisplayMetrics, so this reflects the current display width in
		// pixels.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = getWindowManager(context);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕密度
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 * @return 返回屏幕的密度
	 */
	public static float getDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = getWindowManager(context);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * 设置不再提醒的标记
	 * true 不提醒 false提醒，默认提醒
	 */
	public static void setNoRemind(boolean flag) {
		noRemind = flag;
	}
	
	public static boolean getNoRemind() {
		return noRemind;
	}
	
	public static FloatWindowSmallView getSmallWindow() {
		return smallWindow;
	}
	
}
