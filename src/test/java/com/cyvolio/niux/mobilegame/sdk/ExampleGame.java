/*
 * Shows the SDK started from a game: GameActivity initialises NiuxMobileGame and asks for login in
 * onCreate. run() builds whatever screen the SDK launched, prints its visible texts and hints, and
 * saves a PNG of it to target/example-screen.png. It asserts nothing; the printed output and the
 * picture are the result.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a game that initialises the SDK and asks it to log in, run on Robolectric.
 * mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/** The game's part: init with a listener, then login. */
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			NiuxMobileGame.getInstance().init("示例游戏", 10, "元宝", new NiuxMobileGameListener() {
				// Each callback only prints its name and arguments, so stdout shows which SDK
				// events fired.
				public void onSDKInitialized(int result) { System.out.println("onSDKInitialized " + result); }
				public void onAcitvityFinish() { System.out.println("onAcitvityFinish"); }
				// getName() is called without a check, so a null user here throws.
				public void onLoginFinish(int result, User user) { System.out.println("onLoginFinish " + result + " " + user.getName()); }
				public void onChargeStart(int money, String serverid, String orderid) { System.out.println("onChargeStart " + money); }
				public void onChargeFinish(int money, String serverid, String orderid) { System.out.println("onChargeFinish " + money); }
				public void onSDKFinish() { System.out.println("onSDKFinish"); }
				public void onLogout() { System.out.println("onLogout"); }
			});
			NiuxMobileGame.getInstance().login(this);
		}
	}

	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The SDK's first screen is not known in advance, so the class named in the started intent
		// is loaded by reflection and built with that same intent.
		Intent started = shadowOf(game).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
				.setup().get();
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());

		View root = screen.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening the stream fails if target
		// does not exist.
		File file = new File("target/example-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Depth-first walk that skips any view that is not VISIBLE, together with its children; every
	 * TextView, buttons and edit texts included, prints its text and, when set, its hint in
	 * brackets.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
