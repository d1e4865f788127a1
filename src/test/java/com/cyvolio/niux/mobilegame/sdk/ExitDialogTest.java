/*
 * Exercises XLCancelDialog's ad loading against a local AdServer. setUp points the JVM-wide
 * http.proxyHost and http.proxyPort properties at that server, so plain-http requests go to it
 * whatever host they name. tearDown clears those properties, stops the server and logs out so no
 * state leaks into the next test. The tests cover a served ad, a stopped server, and a server that
 * accepts connections but never answers.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import adserver.AdServer;

import com.cyvolio.niux.mobilegame.sdk.common.ui.XLCancelDialog;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
	private Activity game;
	private AdServer server;
	/**
	 * Stays -1 until the negative listener stores the button code it was given.
	 */
	private int negativeClicked = -1;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		NiuxMobileGame.getInstance().init("game", 10, "元宝", new NiuxMobileGameListener() {
		});
		server = new AdServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
		LoginService.getInstance().logout();
	}

	@Test
	public void showsThePushedAdAndOpensItsPages() throws Exception {
		Bundle login = new Bundle();
		login.putString("username", "alice");
		login.putString("checkSum", "key1");
		// Logging in with checkSum key1 is what puts jump_key=key1 into the ad link below; the
		// no-server test runs logged out, and its link has no jump_key.
		LoginService.getInstance().setLoginUserInfo(login);
		XLCancelDialog dialog = create();
		dialog.show();

		ImageView ad = fetchedAd(dialog);
		Bitmap picture = ((BitmapDrawable) ad.getDrawable()).getBitmap();
		// Checks that the served picture arrived intact: its width and the colour at one sample
		// point.
		assertEquals(280, picture.getWidth());
		assertEquals(Color.rgb(0x43, 0xA0, 0x47), picture.getPixel(140, 70));

		ad.performClick();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(GameWebViewActivity.class.getName(), page.getComponent().getClassName());
		// The ad's own link, the server's base URL plus /ad.html, is URL-encoded into u1 after the
		// jump key.
		assertEquals("https://jump.example/jump/?jump_key=key1&u1="
				+ URLEncoder.encode(server.getBaseUrl() + "/ad.html", "UTF-8"), page.getStringExtra("loadurl"));
		assertEquals("礼包", page.getStringExtra("loadtitle"));

		dialog.findViewById(id("dialog_activity")).performClick();
		page = shadowOf(game).getNextStartedActivity();
		assertTrue(page.getStringExtra("loadurl").contains("sdk_actlist.html"));
		assertEquals("活动", page.getStringExtra("loadtitle"));
		dialog.findViewById(id("dialog_giftpackage")).performClick();
		assertTrue(shadowOf(game).getNextStartedActivity().getStringExtra("loadurl").contains("gamegift"));

		dialog.findViewById(id("negativeButton")).performClick();
		assertEquals(DialogInterface.BUTTON_NEGATIVE, negativeClicked);
		dialog.findViewById(id("dialog_dismiss_btn")).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withNoAdServerTheDefaultLinkIsUsed() throws Exception {
		// With the proxy port closed the fetch fails, yet the ad still gets a click listener,
		// leading to the default mall link wrapped as u1 with no jump key.
		server.stop();
		XLCancelDialog dialog = create();
		dialog.show();
		assertTrue(dialog.isShowing());
		fetchedAd(dialog).performClick();
		assertEquals("http://jump.example/jump/?u1="
				+ URLEncoder.encode("http://mall.example/scoremall/gamecenter/", "UTF-8"),
				shadowOf(game).getNextStartedActivity().getStringExtra("loadurl"));
	}

	@Test
	public void aSilentAdServerDoesNotHoldUpTheDialog() throws Exception {
		// Port 0 binds a free port. The OS accepts connections to it, but nothing ever answers, so
		// a request there hangs until a timeout or until the socket closes. The daemon timer
		// closes it after 3 s, so no request waits for ever and the JVM can still exit.
		final ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				close(silent);
			}
		}, 3000);
		long start = System.nanoTime();
		XLCancelDialog dialog = create();
		dialog.show();
		// show() must return within 2 s (2,000,000,000 ns) while the request is still hanging, so
		// the fetch cannot run on the calling thread.
		assertTrue(System.nanoTime() - start < 2000000000L);
		assertTrue(dialog.isShowing());
		close(silent);
	}

	/**
	 * Turns IOException into AssertionError so both the timer task and the test can call it
	 * without a throws clause.
	 */
	private static void close(ServerSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The ad is fetched off the main thread; waits until its link and picture reach the dialog. */
	private ImageView fetchedAd(XLCancelDialog dialog) throws InterruptedException {
		// Polls at most 500 × 10 ms, about 5 s, idling the main looper so the posted result is
		// applied; on timeout it returns the view anyway, and the caller's asserts then fail.
		ImageView ad = (ImageView) dialog.findViewById(id("dialog_push_ad"));
		for (int i = 0; i < 500 && !ad.hasOnClickListeners(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ad;
	}

	private XLCancelDialog create() {
		return new XLCancelDialog.Builder(game).setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				negativeClicked = which;
			}
		}).create();
	}

	private int id(String name) {
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}
}
