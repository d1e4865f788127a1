/*
 * One scenario drives the floating window that MyWindowManager adds to the application's
 * WindowManager, using synthetic touch events. views() reads the views that Robolectric's window
 * manager shadow holds, so its size gives the number of windows on screen at each step. Dropping
 * the small window on the close area shows CancelLauncher during the drag and a confirmation after
 * release, unless the user chose not to be reminded. A drop elsewhere only moves the window, and
 * exit() removes everything.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.ui.CancelFloatConfirmView;
import com.cyvolio.niux.mobilegame.sdk.ui.CancelLauncher;
import com.cyvolio.niux.mobilegame.sdk.ui.FloatWindowSmallView;
import com.cyvolio.niux.mobilegame.sdk.ui.MyWindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
	/**
	 * Set by onSDKFinish; exit() has to trigger it.
	 */
	private boolean finished;

	@Test
	public void dragDropOnCloseAreaClosesTheFloatingWindow() {
		NiuxMobileGame.getInstance().init("game", 10, "元宝", new NiuxMobileGameListener() {
			public void onSDKFinish() { finished = true; }
		});
		MyWindowManager.createSmallWindow(app);
		FloatWindowSmallView small = MyWindowManager.getSmallWindow();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) small.getLayoutParams();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// The small window starts at the right edge, at screen width minus its own width, and
		// halfway down the screen.
		assertEquals(screenWidth - FloatWindowSmallView.windowViewWidth, params.x);
		assertEquals(screenHeight / 2, params.y);

		// dropped on the close area at the bottom middle: closed, confirmation shown
		dragOntoCloseArea(small, screenWidth, screenHeight);
		assertTrue(showing(CancelLauncher.class));
		// Released at (0, 0), far from the close area, yet the earlier move has already set
		// ready-to-cancel, so the window still closes.
		touch(small, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(1, views().size());
		assertTrue(showing(CancelFloatConfirmView.class));
		// the game shows the window again before the user answers: a second drop keeps one confirmation
		MyWindowManager.createSmallWindow(app);
		small = MyWindowManager.getSmallWindow();
		dragOntoCloseArea(small, screenWidth, screenHeight);
		touch(small, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(1, views().size());

		// cancel brings the small window back
		click(views().get(0), "btn_cancel");
		assertTrue(showing(FloatWindowSmallView.class) && views().size() == 1);

		// closed again and confirmed with "no remind": the next drop closes with no confirmation
		small = MyWindowManager.getSmallWindow();
		dragOntoCloseArea(small, screenWidth, screenHeight);
		touch(small, MotionEvent.ACTION_UP, 0, 0);
		View confirm = views().get(0);
		// Ticking no remind sets a flag that setNoRemind(false) clears at the end of the scenario,
		// so the flag does not outlast this test.
		confirm.findViewById(id("checkbox_no_remind")).performClick();
		click(confirm, "btn_confirm");
		assertEquals(0, views().size());
		MyWindowManager.createSmallWindow(app);
		small = MyWindowManager.getSmallWindow();
		dragOntoCloseArea(small, screenWidth, screenHeight);
		touch(small, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(0, views().size());

		// released away from the close area: the window stays where it was dropped
		MyWindowManager.createSmallWindow(app);
		small = MyWindowManager.getSmallWindow();
		touch(small, MotionEvent.ACTION_DOWN, 10, 10);
		touch(small, MotionEvent.ACTION_MOVE, 40, 60);
		touch(small, MotionEvent.ACTION_UP, 40, 60);
		params = (WindowManager.LayoutParams) small.getLayoutParams();
		// The window lands at the move point minus the down point inside the view: 40 − 10 = 30
		// and 60 − 10 = 50.
		assertEquals(30, params.x);
		assertEquals(50, params.y);
		assertTrue(showing(FloatWindowSmallView.class) && views().size() == 1);

		// exit removes whichever window is showing
		touch(small, MotionEvent.ACTION_DOWN, 10, 10);
		touch(small, MotionEvent.ACTION_MOVE, 40, 60);
		// Exiting in the middle of a drag still removes the window and fires onSDKFinish.
		NiuxMobileGame.getInstance().exit(app);
		assertEquals(0, views().size());
		assertTrue(finished);
		MyWindowManager.setNoRemind(false);
	}

	private void dragOntoCloseArea(View small, int screenWidth, int screenHeight) {
		touch(small, MotionEvent.ACTION_DOWN, 10, 10);
		// Moves to the horizontal centre, shifted by the 10 of the down point, and half the
		// launcher's height above the bottom edge, then checks that MyWindowManager is ready to
		// cancel before any release.
		touch(small, MotionEvent.ACTION_MOVE, screenWidth / 2 + 10, screenHeight - CancelLauncher.height / 2);
		assertTrue(MyWindowManager.isReadyToCancel());
	}

	private static void touch(View view, int action, float rawX, float rawY) {
		// obtain(downTime, eventTime, action, x, y, metaState) with no location offset makes the
		// raw and view coordinates equal.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rawX, rawY, 0));
	}

	private void click(View parent, String idName) {
		parent.findViewById(id(idName)).performClick();
	}

	private int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private List<View> views() {
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	private boolean showing(Class<?> cls) {
		for (View view : views()) {
			if (cls.isInstance(view)) {
				return true;
			}
		}
		return false;
	}
}
