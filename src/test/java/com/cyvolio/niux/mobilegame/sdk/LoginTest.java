/*
 * Drives login, registration, automatic login of a saved user, verify codes and phone login
 * through the screens the SDK opens, under Robolectric. setUp initialises NiuxMobileGame with a
 * listener that records every onLoginFinish as "result name", logs out and builds the game
 * activity. next() builds whichever activity the previous one started, from its own intent, and
 * click() idles the main looper, so each step sees the effects of the one before. register() also
 * hands the register screen's result back to the login screen, as the system would.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.niux.mobilegame.sdk.constants.LoginResult;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginingActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.PhoneRegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.RegisterActivity;
import com.cyvolio.niux.mobilegame.sdk.util.CommonUtils;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, register, quick login, verify code and phone login, driven as a game and a user would. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	public static class Game extends Activity {
	}

	/**
	 * "0 alice" means result 0 for user alice; tests compare the whole list, so any extra call
	 * fails them.
	 */
	private final List<String> logins = new ArrayList<>();
	private Activity game;

	@Before
	public void setUp() {
		NiuxMobileGame.getInstance().init("游戏", 10, "元宝", new NiuxMobileGameListener() {
			@Override
			public void onLoginFinish(int result, User user) {
				logins.add(result + " " + user.getName());
			}
		});
		LoginService.getInstance().logout();
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	@Test
	public void firstLoginRegistersAndLogsIn() throws Exception {
		NiuxMobileGame.getInstance().login(game);
		LoginActivity login = (LoginActivity) next(game);
		// A blank name " " is refused: the register screen stays open with its tip, and no login
		// is reported.
		RegisterActivity reg = register(login, " ", "pw1");
		assertFalse(reg.isFinishing());
		assertEquals("请输入用户名", text(reg, "text_view_register_tip"));
		assertTrue(logins.isEmpty());

		register(login, "alice", "pw1");
		assertEquals(Arrays.asList("0 alice"), logins);
		assertTrue(LoginService.getInstance().getIsLogin());
		// A successful registration logs in at once and becomes the last login user.
		assertEquals("alice", CommonUtils.getLastLoginUser(login));
		assertTrue(login.isFinishing());
	}

	@Test
	public void savedUserLogsInAfterThreeSeconds() throws Exception {
		register(loginScreen(), "anna", "pw1");
		NiuxMobileGame.getInstance().logout();
		logins.clear();
		NiuxMobileGame.getInstance().login(game);
		LoginingActivity logining = (LoginingActivity) next(game);
		assertEquals("anna", text(logining, "text_view_username"));
		assertFalse(LoginService.getInstance().getIsLogin());
		// The saved user is logged in only after the main looper has run for 3 seconds; before
		// that, LoginService still reports logged out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(LoginService.getInstance().getIsLogin());
		assertEquals(Arrays.asList("0 anna"), logins);
		assertTrue(logining.isFinishing());
	}

	@Test
	public void changeAccountThenSavedPasswordLogsIn() throws Exception {
		register(loginScreen(), "carl", "pw1");
		NiuxMobileGame.getInstance().logout();
		logins.clear();
		NiuxMobileGame.getInstance().login(game);
		LoginingActivity logining = (LoginingActivity) next(game);
		click(logining, "text_view_changeaccount");
		LoginActivity login = (LoginActivity) next(logining);
		// Pressing change account within those 3 seconds cancels the pending login: after idling
		// the full 3 s, nothing is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(LoginService.getInstance().getIsLogin());
		assertTrue(logins.isEmpty());
		assertTrue(logining.isFinishing());

		assertEquals("carl", text(login, "edit_text_user_name"));
		// The saved password is shown as ten asterisks rather than its text, yet pressing login
		// still succeeds with it.
		assertEquals("**********", text(login, "edit_text_user_pwd"));
		click(login, "layout_login");
		assertEquals(Arrays.asList("0 carl"), logins);
		assertTrue(LoginService.getInstance().getIsLogin());
		assertTrue(login.isFinishing());
	}

	@Test
	public void otherUserLogsInWithTypedPassword() throws Exception {
		register(loginScreen(), "amy", "pw1");
		LoginActivity login = loginScreen();
		RegisterActivity reg = register(login, "amy", "x");
		assertFalse(reg.isFinishing());
		// Registering a name that is already taken gives the message for result 7 and leaves the
		// screen open.
		assertEquals(LoginResult.getResultMessage(7), text(reg, "text_view_register_tip"));
		register(login, "bob", "pw2");
		assertEquals("bob", CommonUtils.getLastLoginUser(game));

		login = loginScreen();
		logins.clear();
		signIn(login, "bob", "bad");
		// A password other than the registered one gives the result 3 message in a popup.
		assertEquals(LoginResult.getResultMessage(3), popup());
		signIn(login, "amy", "pw1");
		assertEquals(Arrays.asList("0 amy"), logins);
		assertEquals("amy", CommonUtils.getLastLoginUser(game));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordsNeedVerifyCode() throws Exception {
		register(loginScreen(), "ben", "pw2");
		register(loginScreen(), "bea", "pw3");
		LoginActivity login = loginScreen();
		logins.clear();
		// Each of the first three failures gives message 3 with the verify-code box hidden; the
		// fourth gives message 6 and reveals the box with a picture.
		for (int i = 0; i < 3; i++) {
			signIn(login, "ben", "bad");
			assertEquals(LoginResult.getResultMessage(3), popup());
		}
		assertEquals(View.GONE, view(login, "layout_login_verifycode").getVisibility());
		signIn(login, "ben", "bad");
		assertEquals(LoginResult.getResultMessage(6), popup());
		assertEquals(View.VISIBLE, view(login, "layout_login_verifycode").getVisibility());
		Bitmap picture = picture(login);
		assertNotNull(picture);

		// A wrong code fails with result 403 even with the right password, and loads a new
		// picture, a different Bitmap object.
		type(login, "edit_text_verifycode", "0000");
		signIn(login, "ben", "pw2");
		assertEquals(LoginResult.getResultMessage(403), popup());
		assertNotSame(picture, picture(login));
		assertTrue(logins.isEmpty());

		// The expected code is read by reflection from LoginActivity's private verifyKey and
		// XLUserUtil's private verifyCodes map, so renaming either field breaks this test.
		String key = (String) field(LoginActivity.class, "verifyKey").get(login);
		Map<?, ?> codes = (Map<?, ?>) field(XLUserUtil.class, "verifyCodes").get(XLUserUtil.getInstance());
		type(login, "edit_text_verifycode", (String) codes.get(key));
		signIn(login, "ben", "pw2");
		assertEquals(Arrays.asList("0 ben"), logins);
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyPasswordAndNoNetworkSendNothing() throws Exception {
		register(loginScreen(), "dan", "pw1");
		LoginActivity login = loginScreen();
		logins.clear();
		// A blank password sends nothing; it changes the password field's hint and hint colour
		// instead.
		signIn(login, "dan", " ");
		TextView pwd = (TextView) view(login, "edit_text_user_pwd");
		assertEquals(login.getString(string(login, "user_account_pwd_empty_hint")), pwd.getHint().toString());
		assertEquals(0xFFE36767, pwd.getHintTextColors().getDefaultColor());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the first attempt shows the no-network tip; a second attempt
		// clears it, and the tip reappears only after the looper advances 500 ms.
		shadowOf(cm).setActiveNetworkInfo(null);
		String noNet = login.getString(string(login, "user_account_no_net_hint"));
		signIn(login, "dan", "pw1");
		assertEquals(noNet, text(login, "text_view_bottom_tip"));
		signIn(login, "dan", "pw1");
		assertEquals("", text(login, "text_view_bottom_tip"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(noNet, text(login, "text_view_bottom_tip"));
		assertFalse(login.isFinishing());
		assertFalse(LoginService.getInstance().getIsLogin());
		assertTrue(logins.isEmpty());
	}

	@Test
	public void phoneLoginWithSmsCode() throws Exception {
		NiuxMobileGame.getInstance().login(game);
		LoginActivity login = (LoginActivity) next(game);
		click(login, "text_view_phone_login");
		// Choosing phone login closes the login screen and opens PhoneRegisterActivity.
		assertTrue(login.isFinishing());
		PhoneRegisterActivity phone = (PhoneRegisterActivity) next(login);
		type(phone, "edit_text_phone", "13800000000");
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		// The code is printed to System.out, so stdout is captured during the click and restored
		// in finally, even if the click throws.
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			click(phone, "btn_get_code");
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("SMS to 13800000000: (\\d+)").matcher(sms.toString("UTF-8"));
		assertTrue(code.find());

		type(phone, "edit_text_phone_code", "x");
		click(phone, "btn_phone_login");
		// A wrong SMS code gives the result 8 message and logs nobody in.
		assertEquals(LoginResult.getResultMessage(8), text(phone, "text_view_phone_tip"));
		assertTrue(logins.isEmpty());

		type(phone, "edit_text_phone_code", code.group(1));
		click(phone, "btn_phone_login");
		assertEquals(Arrays.asList("0 13800000000"), logins);
		assertTrue(LoginService.getInstance().getIsLogin());
		// The phone number becomes the user name, and the saved login type is 1.
		assertEquals(1, CommonUtils.getLoginUserByContext(phone).getLoginType());
		assertTrue(phone.isFinishing());
	}

	/** The login screen as a game reaches it: directly, or through "change account" when a user is saved. */
	private LoginActivity loginScreen() throws Exception {
		// Logs out, then asks for login; if a saved user makes the SDK open LoginingActivity,
		// change account is pressed to reach LoginActivity.
		NiuxMobileGame.getInstance().logout();
		NiuxMobileGame.getInstance().login(game);
		Activity screen = next(game);
		if (screen instanceof LoginingActivity) {
			click(screen, "text_view_changeaccount");
			screen = next(screen);
		}
		return (LoginActivity) screen;
	}

	/** Opens the register screen from the login screen, registers, and hands a result back. */
	private RegisterActivity register(LoginActivity login, String name, String pwd) {
		// The register screen is opened from the login screen's own started intent, so its result
		// can be returned there.
		click(login, "layout_phone_regist");
		Intent intent = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		assertEquals("注册", text(reg, "titlebar_title"));
		type(reg, "edit_text_register_name", name);
		type(reg, "edit_text_register_pwd", pwd);
		click(reg, "btn_register");
		// Only a finished register screen, meaning the registration went through, has its result
		// passed back; a refused one is returned still open so its tip can be read.
		if (reg.isFinishing()) {
			shadowOf(login).receiveResult(intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
			idle();
		}
		return reg;
	}

	private static void signIn(LoginActivity login, String name, String pwd) {
		type(login, "edit_text_user_name", name);
		type(login, "edit_text_user_pwd", pwd);
		click(login, "layout_login");
	}

	private static Activity next(Activity from) throws Exception {
		// Throws NullPointerException if the activity started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String popup() {
		// Takes the latest PopupWindow anywhere in the application; its content view must be the
		// message TextView.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return ((TextView) popup.getContentView()).getText().toString();
	}

	private static Bitmap picture(Activity a) {
		return ((BitmapDrawable) ((ImageView) view(a, "imageview_verifycode")).getDrawable()).getBitmap();
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		// setAccessible lets reflection read private fields.
		f.setAccessible(true);
		return f;
	}

	private static int string(Activity a, String name) {
		return a.getResources().getIdentifier(name, "string", a.getPackageName());
	}

	private static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void type(Activity a, String id, String s) {
		((TextView) view(a, id)).setText(s);
	}

	private static void click(Activity a, String id) {
		view(a, id).performClick();
		// Idles so that whatever the click posted has run before the caller asserts.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
