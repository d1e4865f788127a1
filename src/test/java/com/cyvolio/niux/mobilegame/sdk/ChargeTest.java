/*
 * Drives the charge flow as a game would, under Robolectric. setUp initialises NiuxMobileGame with
 * a listener that appends each onChargeStart and onChargeFinish call to events, then marks user 7
 * as logged in through LoginService. Each test reaches a screen from the intent the previous
 * activity started, clicks views found by resource name, and idles the main looper so posted work
 * and dialogs happen before the asserts. GameWebViewActivity's JavaScript bridge is fetched from
 * the WebView shadow and called directly, as page script would call it.
 */
package com.cyvolio.niux.mobilegame.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyvolio.niux.mobilegame.sdk.listener.NiuxMobileGameListener;
import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.LoginService;
import com.cyvolio.niux.mobilegame.sdk.ui.ChargeCenterActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.ChargeSuccessActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.GameWebViewActivity;
import com.cyvolio.niux.mobilegame.sdk.ui.LoginActivity;
import com.cyvolio.niux.mobilegame.sdk.util.alipay.AliPayResult;
import com.cyvolio.niux.mobilegame.sdk.util.alipay.ResultChecker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Charging as a game uses it: charge center, web pay page, success page, Alipay result checks. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	/**
	 * Empty activity that charge() starts from; its shadow records the intent the SDK launches.
	 */
	public static class Game extends Activity {
	}

	/**
	 * One entry per listener call, in call order, formatted as "start" or "finish" followed by
	 * money, server id and order id; an empty order id leaves a trailing space, as in "start 100
	 * s1 ".
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		NiuxMobileGame.getInstance().init("game", 10, "元宝", new NiuxMobileGameListener() {
			public void onChargeStart(int money, String serverid, String orderid) {
				events.add("start " + money + " " + serverid + " " + orderid);
			}

			public void onChargeFinish(int money, String serverid, String orderid) {
				events.add("finish " + money + " " + serverid + " " + orderid);
			}
		});
		Bundle b = new Bundle();
		b.putInt("userid", 7);
		b.putString("username", "u");
		b.putString("password", "p");
		b.putString("checkSum", "cs");
		// Logged in before each test so that submit goes on to payment;
		// loggedOutSubmitLeadsToLogin undoes this with logout().
		LoginService.getInstance().setIsLogin(true);
		LoginService.getInstance().setLoginUserInfo(b);
	}

	/**
	 * Looks a view up by its resource name at run time, so the helpers need no generated R class.
	 */
	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Charges server s1, role r1 with extra "ext", checks that the SDK opened
	 * ChargeCenterActivity, and builds the screen from that same intent so its extras arrive; the
	 * tests either pass 0 and pick an amount on screen, or pass 30 and submit straight away.
	 */
	private ChargeCenterActivity charge(int money) {
		NiuxMobileGame.getInstance().charge(game, "s1", "r1", money, "ext");
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(ChargeCenterActivity.class.getName(), started.getComponent().getClassName());
		return start(ChargeCenterActivity.class, started);
	}

	/**
	 * Idles after the click so whatever the button's listener posts, such as starting an activity
	 * or finishing, has happened before the caller asserts.
	 */
	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The click's dialog appears only after the looper idles; the latest AlertDialog must be
	 * showing with exactly this message.
	 */
	private static AlertDialog clickAndGetDialog(View v, String message) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void chooseAmountThenRejectZero() {
		ChargeCenterActivity center = charge(0);
		assertEquals("选择充值方式", text(center, "titlebar_title"));
		view(center, "rl_next_step_btn").performClick();
		assertEquals(View.VISIBLE, view(center, "ll_choose_money_box").getVisibility());
		view(center, "text_view_money_50").performClick();
		assertEquals("50元", text(center, "text_view_money_exchange_num"));
		// 500 is the chosen 50 times the 10 passed to init in setUp.
		assertEquals("500元宝", text(center, "text_view_money_exchange_result"));
		TextView other = (TextView) view(center, "edit_text_money_other");
		// Typing an amount and then clearing it leaves the amount at zero rather than going back
		// to the 50 picked above, so submit is refused and nothing starts.
		other.setText("7");
		other.setText("");
		clickAndGetDialog(view(center, "rl_submit_btn"), "充值金额必须大于0");
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void creditCardChargeThroughWebPage() {
		ChargeCenterActivity center = charge(0);
		view(center, "rl_credit").performClick();
		view(center, "rl_next_step_btn").performClick();
		view(center, "text_view_money_100").performClick();
		view(center, "rl_submit_btn").performClick();
		// Submit is unclickable while the order request is pending, and clickable again once the
		// looper has run it.
		assertFalse(view(center, "rl_submit_btn").isClickable());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[start 100 s1 ]", events.toString());
		assertTrue(view(center, "rl_submit_btn").isClickable());
		IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(GameWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
		Uri url = Uri.parse(started.intent.getStringExtra("loadurl"));
		assertEquals("100", url.getQueryParameter("money"));
		assertEquals("s1", url.getQueryParameter("serverid"));
		assertEquals("r1", url.getQueryParameter("roleid"));
		// Credit card is sent as chargeway 2; the amount, server, role and extra travel as query
		// parameters of loadurl.
		assertEquals("2", url.getQueryParameter("chargeway"));
		assertEquals("ext", url.getQueryParameter("PayExtParam"));

		GameWebViewActivity page = start(GameWebViewActivity.class, started.intent);
		WebView web = (WebView) view(page, "xlniu_game_webview_view_wv");
		((GameWebViewActivity.JSCallBackService) shadowOf(web).getJavascriptInterface("xlniuxmobilewebview"))
				.callPayFinished(100, "o1");
		// After the page reports a payment of 100 on order o1, the right title button fires
		// onChargeFinish with that order and closes the page with result code 2.
		view(page, "xlniu_game_webview_titlebar_rl_right").performClick();
		assertEquals("finish 100 s1 o1", events.get(1));
		assertTrue(page.isFinishing());
		assertEquals(2, shadowOf(page).getResultCode());

		// Handing result 2 back to the charge center shows a prompt and keeps the center open;
		// only pressing the prompt's button finishes it.
		shadowOf(center).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请在新开界面完成付款", shadowOf(confirm).getMessage().toString());
		assertFalse(center.isFinishing());
		press(confirm);
		assertTrue(center.isFinishing());
	}

	@Test
	public void loggedOutSubmitLeadsToLogin() {
		// After logout, submitting even a preset 30 shows the relogin prompt; pressing it opens
		// LoginActivity, closes the center and fires no listener call.
		NiuxMobileGame.getInstance().logout();
		ChargeCenterActivity center = charge(30);
		press(clickAndGetDialog(view(center, "rl_submit_btn"), "无法获取登录信息，请重新登录。"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		assertTrue(center.isFinishing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void webPageBridge() throws Exception {
		Intent intent = new Intent(game, GameWebViewActivity.class).putExtra("loadurl", "http://pay.example/p");
		GameWebViewActivity page = start(GameWebViewActivity.class, intent);
		WebView web = (WebView) view(page, "xlniu_game_webview_view_wv");
		GameWebViewActivity.JSCallBackService bridge = (GameWebViewActivity.JSCallBackService) shadowOf(web)
				.getJavascriptInterface("xlniuxmobilewebview");

		// onChargeStart fires at once with the given order; the payment itself completes off the
		// main thread, so the loop below waits for its JavaScript callback.
		bridge.callAlipaySPPay("o2", 30, "s2", "ext");
		assertEquals("[start 30 s2 o2]", events.toString());
		String expected = "javascript:pageObj.zfbSPClientCallback(6001)";
		// Polls at most 500 × 10 ms, about 5 seconds, idling the main looper on each round so the
		// posted loadUrl can run.
		for (int i = 0; i < 500 && !expected.equals(shadowOf(web).getLastLoadedUrl()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, shadowOf(web).getLastLoadedUrl());

		// The copied text arrives trimmed: " abc " becomes "abc".
		bridge.copyToClipboard(" abc ");
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("abc", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// only the SDK's own pages stay in the page with the bridge; other sites open in the browser
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, "https://mall.example/scoremall/"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.test/a"));
		// The other site is handed to an activity through an intent that carries the URL as its
		// data.
		assertEquals("http://other.test/a", shadowOf(page).getNextStartedActivity().getDataString());

		bridge.callPhone("123");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://123", dial.getDataString());
	}

	@Test
	public void successPageTellsGameAndReturnsDone() {
		Intent intent = new Intent(game, ChargeSuccessActivity.class).putExtra("chargeway", 1)
				.putExtra("money", 100).putExtra("orderid", "o1").putExtra("serverid", "s1");
		ChargeSuccessActivity page = start(ChargeSuccessActivity.class, intent);
		assertEquals("100元", text(page, "text_view_success_money"));
		assertEquals("o1", text(page, "text_view_success_orderid"));
		// Back to game fires onChargeFinish with the intent's money, server and order, then
		// finishes with result code 1.
		view(page, "text_view_back_game").performClick();
		assertEquals("[finish 100 s1 o1]", events.toString());
		assertTrue(page.isFinishing());
		assertEquals(1, shadowOf(page).getResultCode());
	}

	@Test
	public void alipayResultParsingAndSignCheck() throws Exception {
		// The parser takes the text inside each field's braces: status 9000 and result a="1", with
		// the quotes kept.
		AliPayResult parsed = new AliPayResult("resultStatus={9000};memo={ok};result={a=\"1\"}");
		assertEquals("a=\"1\"", parsed.getResult());
		assertEquals("9000", parsed.getResultStatus());

		// Whatever PayTask.pay returns for the order string "x" is rejected with
		// RESULT_INVALID_PARAM.
		assertEquals(ResultChecker.RESULT_INVALID_PARAM, new ResultChecker(new PayTask(game).pay("x"), game).checkSign());

		String content = "partner=\"p\"&out_trade_no=\"o1\"&total_fee=\"100\"";
		// A well-formed result carrying an RSA signature that does not verify over its content
		// yields RESULT_CHECK_SIGN_FAILED rather than invalid-parameter.
		String signed = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"bWFkZS11cA==\"}";
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(signed, game).checkSign());
	}
}
