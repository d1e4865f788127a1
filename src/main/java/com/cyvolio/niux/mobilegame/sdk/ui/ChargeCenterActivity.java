/*
 * Runs the payment screen where a player picks a payment way and an amount, then submits a charge
 * order. Field state such as `mChargeWay`, `mMoney` and `isProcessing` is set by the click and
 * text listeners. The submit listener reads that state and hands it to `ChargeService`, along with
 * `ChargeProcessHandler`. The outcome comes back as messages to that handler. The handler
 * re-enables the screen and then shows a dialog, opens a success or web payment page, or returns
 * to login. Pages started for a result report back through `onActivityResult`. `onCreate` must set
 * the layout before `initView`, because every listener and handler uses the views that `initView`
 * looks up.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.services.ChargeService;
import com.cyvolio.niux.mobilegame.sdk.util.DialogUtils;
import com.cyvolio.niux.mobilegame.sdk.util.alipay.ResultChecker;
import com.cyvolio.niux.mobilegame.sdk.vo.User;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ChargeCenterActivity extends Activity {
	/**
	 * Turns charge outcomes into screen changes. Because the handler is created in `initView` on
	 * the main thread, `handleMessage` runs on the main thread even when the message was posted
	 * from elsewhere. The `what` code picks the reaction, and `obj` holds a string or a map
	 * depending on the code.
	 */
	private static class ChargeProcessHandler extends Handler {
		WeakReference<ChargeCenterActivity> mContextRef;

		ChargeProcessHandler(ChargeCenterActivity context) {
			mContextRef = new WeakReference<ChargeCenterActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is held weakly so a queued message does not keep it alive; a message
			// arriving after the activity is collected is dropped.
			final ChargeCenterActivity mContext = this.mContextRef.get();
			if (mContext == null) {
				return;
			}
			// These resets run before the switch for every message, including unknown codes, so
			// the screen is unlocked whatever the outcome. `CHARGE_NO_MONEY` is posted without
			// `isProcessing` having been set, and resetting it again is harmless.
			mContext.isProcessing = false;
			mContext.setUIClickable(true);
			mContext.hideWaitingView();
			switch (msg.what) {
				// Code 0 carries the raw payment result string in `msg.obj`. It is parsed for its
				// status, then its signature is checked, and only then is the status acted on.
				case 0: {
					try {
						String strRet = (String) msg.obj;
						// This marker is used twice: `indexOf` searches for it without the brace,
						// but its full length, brace included, is what gets skipped.
						String tradeStatus = "resultStatus={";
						if (TextUtils.isEmpty(strRet)) {
							DialogUtils
									.alert(mContext, "出错了", "交易失败，请稍候重试。", null,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
							break;
						}

						// The status is the text between the marker and "};memo=". For
						// "resultStatus={9000};memo={}" the start is 0 + 14 = 14 and the end is
						// 18, giving "9000". If either marker is missing, `substring` throws, and
						// the catch below shows the failure text.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// The signature check runs before the status is looked at, so a result
						// failing the check shows the tampering dialog even if its status would
						// otherwise lead to the success page.
						ResultChecker resultChecker = new ResultChecker(strRet, mContext);
						int retVal = resultChecker.checkSign();
						if (retVal == RESULT_CHECK_SIGN_FAILED) {

							DialogUtils.alert(mContext, "出错了", "您的订单信息已被非法篡改。", null,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();

						} else if (tradeStatus.equals("9000")) {
							// This status opens the success page. The order id comes from the
							// message's data bundle rather than from `obj`, because `obj` already
							// holds the result string.
							int rightInID = mContext.getResources().getIdentifier(
									"translate_between_interface_right_in", "anim",
									mContext.getPackageName());
							int leftOutID = mContext.getResources().getIdentifier(
									"translate_between_interface_left_out", "anim",
									mContext.getPackageName());

							Bundle bundle = msg.getData();
							String orderid = bundle != null ? bundle.getString("orderid") : "";

							Intent i = new Intent();
							i.putExtra("chargeway", mContext.mChargeWay);
							i.putExtra("money", mContext.mMoney);
							i.putExtra("orderid", orderid);
							i.putExtra("serverid", mContext.mServerID);
							i.setClass(mContext, ChargeSuccessActivity.class);
							// Started with `REQUEST_PAYMENT_DONE`, so the result code that the
							// success page returns decides in `onActivityResult` whether this
							// screen also closes.
							mContext.startActivityForResult(i, REQUEST_PAYMENT_DONE);
							mContext.overridePendingTransition(rightInID, leftOutID);
						} else if (tradeStatus.equals("6001") || tradeStatus.equals("4000")) {

							DialogUtils.alert(mContext, "出错了", "您中途取消了订单操作。", null,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
						}
					} catch (Exception e) {
						// Covers parse failures from `substring` when markers are missing, and
						// anything `ResultChecker` throws. The exception message is appended to
						// the failure text.
						DialogUtils.alert(mContext, "出错了", "交易失败：" + e.getMessage(), null,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
					// A status that matches none of the branches above reaches here with no
					// dialog; the screen is simply unlocked again.
					break;
				}
				// URL and HTML results take the same path. `obj` is a map whose "url" entry is
				// handed to the web page to load, and whose "orderid" may be absent.
				case CHARGE_REQUEST_SUCCESS_URL:
				case CHARGE_REQUEST_SUCCESS_HTML: {
					int rightInID = mContext.getResources().getIdentifier(
							"translate_between_interface_right_in", "anim",
							mContext.getPackageName());
					int leftOutID = mContext.getResources().getIdentifier(
							"translate_between_interface_left_out", "anim",
							mContext.getPackageName());

					@SuppressWarnings("unchecked")
					Map<String, String> result = (Map<String, String>) msg.obj;
					String url = result.get("url");
					String orderid = result.get("orderid");
					// A missing order id becomes an empty string, so the listener callback and the
					// extras never receive null from this map.
					orderid = orderid == null ? "" : orderid;

					Intent i = new Intent();
					i.putExtra("loadurl", url);
					i.putExtra("chargeway", mContext.mChargeWay);
					i.putExtra("money", mContext.mMoney);
					i.putExtra("orderid", orderid);
					i.putExtra("serverId", mContext.mServerID);
					i.setClass(mContext, GameWebViewActivity.class);

					// The game's listener is told the charge started before the payment page
					// opens, with the same amount, server and order id that go into the intent.
					NiuxMobileGame.getInstance().getListener()
							.onChargeStart(mContext.mMoney, mContext.mServerID, orderid);

					mContext.startActivityForResult(i, REQUEST_PAYMENT_DONE);
					mContext.overridePendingTransition(rightInID, leftOutID);
					break;
				}
				// Unlike the other alerts, confirming this one opens the login screen and finishes
				// this activity.
				case CHARGE_NO_LOGIN: {
					DialogUtils.alert(mContext, "出错了", "无法获取登录信息，请重新登录。", null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog opens the login screen and closes this one.
									Intent intent = new Intent(mContext, LoginActivity.class);
									mContext.startActivity(intent);
									dialog.dismiss();
									mContext.finish();
								}
							}).show();
					break;
				}
				case UNKNOWN_CHARGE_WAY: {
					DialogUtils.alert(mContext, "出错了", "未知支付方式，请重新选择。", null,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				}
				case CHARGE_REQUEST_ALIPAY_NOT_INSTALLED: {
					DialogUtils.alert(mContext, "出错了", "未检测到支付宝客户端，请先安装或选择其他支付方式",
							null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				}
				case CHARGE_ALIPAY_UNKNOWN_ERROR: {
					DialogUtils.alert(mContext, "出错了", "Failure calling remote service",
							null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				}
				// Posted from `onActivityResult` when a page returns `RESULT_PAYMENT_CONFIRM`. The
				// first button only closes the dialog so another way can be chosen. The second
				// treats the payment as done and closes this screen with the slide animation.
				case CHARGE_ALIPAY_INFO_FAILED_CONFIRM: {
					DialogUtils.confirm(mContext, "支付确认", "请在新开界面完成付款", "选择其他方式", "支付完成",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									int rightInID = mContext.getResources().getIdentifier(
											"translate_between_interface_right_in", "anim",
											mContext.getPackageName());
									int leftOutID = mContext.getResources().getIdentifier(
											"translate_between_interface_left_out", "anim",
											mContext.getPackageName());
									mContext.finish();
									mContext.overridePendingTransition(rightInID, leftOutID);

								}
							}).show();
					break;
				}
				case CHARGE_ALIPAY_INFO_FAILED: {
					// `obj` here is the failure text from the charge request. It is appended to
					// the prefix with `concat`.
					String failedContent = (String) msg.obj;
					DialogUtils.alert(mContext, "出错了", "提交订单时出错：".concat(failedContent), null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				}
				// Posted by the submit listener itself when the amount is zero or less, for
				// example after the custom amount field was cleared.
				case CHARGE_NO_MONEY:
					DialogUtils.alert(mContext, "出错了", "充值金额必须大于0", null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Drives the spinner by stepping the image's drawable level on a timer. Each message advances
	 * one frame and schedules the next, for as long as the waiting view is shown.
	 */
	private static class WaitingViewHandler extends Handler {
		WeakReference<ChargeCenterActivity> mContextRef;

		WaitingViewHandler(ChargeCenterActivity context) {
			mContextRef = new WeakReference<ChargeCenterActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			final ChargeCenterActivity mContext = this.mContextRef.get();
			// The flag is checked on each tick, so `hideWaitingView` stops the loop at the next
			// message without removing it.
			if (mContext != null && mContext.isWaitingViewShow) {
				int waitingLevel = mContext.mImageViewProgress.getDrawable().getLevel();
				// Levels cycle 0 through 23, giving 24 frames. Level 5 becomes 6, and 23 wraps to
				// 0. A full turn takes 24 × 77 = 1848 ms.
				mContext.mImageViewProgress.getDrawable().setLevel(waitingLevel == 23 ? 0 : waitingLevel + 1);

				// The loop re-posts through the activity's handler field rather than `this`; in
				// this activity they are the same object.
				mContext.mWaitingViewHandler.sendEmptyMessageDelayed(0, DELY_TIME);
			}
		}
	}

	/**
	 * Shared by both payment rows and both radio buttons, so a click on a row or on its button
	 * selects the same way.
	 */
	private class ChargeWayOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Both buttons are cleared first and one is checked again below, keeping the two in
			// step without a radio group.
			mRadioButtonAlipay.setChecked(false);
			mRadioButtonCredit.setChecked(false);

			int radioButtonAlipayID = getResources().getIdentifier("radio_button_alipay", "id",
					getPackageName());
			int rlayoutAlipayID = getResources().getIdentifier("rl_alipay", "id", getPackageName());

			int radioButtonCreditID = getResources().getIdentifier("radio_button_credit", "id",
					getPackageName());
			int rlayoutCreditID = getResources().getIdentifier("rl_credit", "id", getPackageName());

			int whiteBoxBgBorderID = getResources().getIdentifier("white_box_bg_border", "drawable",
					getPackageName());
			int whiteBoxBgID = getResources().getIdentifier("white_box_bg", "drawable",
					getPackageName());

			int viewID = view.getId();
			// Each row is matched by the button's id or the row's id. The chosen row gets the
			// bordered background and the other gets the plain one. `mChargeWay` is what the
			// submit listener sends.
			if (viewID == radioButtonAlipayID || viewID == rlayoutAlipayID) {
				mRLayoutAlipay.setBackgroundResource(whiteBoxBgBorderID);
				mRLayoutCredit.setBackgroundResource(whiteBoxBgID);
				mRadioButtonAlipay.setChecked(true);
				mChargeWay = CHARGE_WAY_ALIPAY_WEB;
			} else if (viewID == radioButtonCreditID || viewID == rlayoutCreditID) {
				mRLayoutAlipay.setBackgroundResource(whiteBoxBgID);
				mRLayoutCredit.setBackgroundResource(whiteBoxBgBorderID);
				mRadioButtonCredit.setChecked(true);
				mChargeWay = CHARGE_WAY_CREDIT_CARD;
			}
		}

	}

	private static final String TAG = ChargeCenterActivity.class.getSimpleName();

	private TextView mTextViewGoBack;
	private TextView mTextViewTitle;

	private LinearLayout mLLayoutExchange;
	private LinearLayout mLLayoutChooseMoneyBox;
	private RelativeLayout mRLayoutAlipay;
	private RelativeLayout mRLayoutCredit;
	private RelativeLayout mRLayoutNextStepButton;
	private RelativeLayout mRLayoutSubmitButton;

	private TextView mTextViewMoneyExchangeNickname,
			mTextViewMoneyExchangeGameName,
			mTextViewMoneyExchangeNum,
			mTextViewMoneyExchangeResult;

	private TextView mTextViewMoney_10,
			mTextViewMoney_50,
			mTextViewMoney_100,
			mTextViewMoney_300,
			mTextViewMoney_500,
			mTextViewMoney_1000;

	private EditText mEditTextMoneyOther;

	/**
	 * Replaced in `initView` by the "PayExtParam" intent extra, which is null when the caller did
	 * not supply it. It is passed unchanged to `processCharge`.
	 */
	private String payExtParam = "";
	private ChargeProcessHandler mChargeProcessHandler;
	private WaitingViewHandler mWaitingViewHandler;

	// charge process handler message codes
	private static final int UNKNOWN_CHARGE_WAY = 4;
	private static final int CHARGE_NO_LOGIN = 3;
	private static final int CHARGE_REQUEST_SUCCESS_URL = 1;
	private static final int CHARGE_REQUEST_SUCCESS_HTML = 2;

	private static final int CHARGE_NO_MONEY = 9;
	private static final int CHARGE_REQUEST_ALIPAY_NOT_INSTALLED = 5;
	private static final int CHARGE_ALIPAY_UNKNOWN_ERROR = 6;
	private static final int CHARGE_ALIPAY_INFO_FAILED_CONFIRM = 7;
	private static final int CHARGE_ALIPAY_INFO_FAILED = 8;

	// charge ways
	private static final int CHARGE_WAY_ALIPAY_WEB = 1;
	private static final int CHARGE_WAY_CREDIT_CARD = 2;

	// request code for started payment pages, and the result codes they return
	private static final int REQUEST_PAYMENT_DONE = 1;
	private static final int RESULT_PAYMENT_DONE = 1;
	private static final int RESULT_PAYMENT_CONFIRM = 2;

	// ResultChecker.checkSign() result for a tampered order
	private static final int RESULT_CHECK_SIGN_FAILED = 1;

	/**
	 * Delay in milliseconds between spinner frames, and before the first frame after
	 * `showWaitingView`.
	 */
	private static final long DELY_TIME = 77;

	/**
	 * True from a valid submit until `ChargeProcessHandler` receives a message. While it is set,
	 * both the title-bar back button and the back key refuse to leave.
	 */
	private boolean isProcessing = false;
	private boolean isWaitingViewShow = false;
	private ImageView mImageViewProgress;
	private RadioButton mRadioButtonAlipay;
	private RadioButton mRadioButtonCredit;

	/**
	 * Either `CHARGE_WAY_ALIPAY_WEB` or `CHARGE_WAY_CREDIT_CARD`. It starts as the first to match
	 * the radio button checked in `initView`.
	 */
	private int mChargeWay;
	private String mServerID;
	private String mRoleID;
	/**
	 * Whole amount in yuan, as the "元" suffix on screen shows. It is set by a preset click, by the
	 * custom field, or by the "money" intent extra. Zero or less blocks submitting.
	 */
	private int mMoney;
	private ChargeWayOnClickListener mChargeWayOnClickListener;
	private ChooseMoneyClickListener mChooseMoneyClickListener;

	/**
	 * A message that is still pending is removed first, so showing the view again soon after
	 * hiding it runs only one animation loop.
	 */
	public void showWaitingView() {
		isWaitingViewShow = true;
		mWaitingViewHandler.removeMessages(0);
		mWaitingViewHandler.sendEmptyMessageDelayed(0, DELY_TIME);
		mImageViewProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Only clears the flag and the view. The already-queued spinner message then finds the flag
	 * false and ends the loop.
	 */
	public void hideWaitingView() {
		isWaitingViewShow = false;
		mImageViewProgress.setVisibility(View.GONE);
	}

	/**
	 * The next-step button is left out here; the choices and the submit button are locked while
	 * processing, so a second click cannot start another charge.
	 */
	public void setUIClickable(boolean isClickable) {
		mRLayoutSubmitButton.setClickable(isClickable);
		mRLayoutAlipay.setClickable(isClickable);
		mRLayoutCredit.setClickable(isClickable);
		mRadioButtonAlipay.setClickable(isClickable);
		mRadioButtonCredit.setClickable(isClickable);

		mTextViewMoney_10.setClickable(isClickable);
		mTextViewMoney_50.setClickable(isClickable);
		mTextViewMoney_100.setClickable(isClickable);
		mTextViewMoney_300.setClickable(isClickable);
		mTextViewMoney_500.setClickable(isClickable);
		mTextViewMoney_1000.setClickable(isClickable);

		mEditTextMoneyOther.setClickable(isClickable);
	}

	/**
	 * Every view is found by resource name at run time with `getIdentifier`, so the layout must
	 * define each of these names for the casts and listener calls below to work.
	 */
	private void initView() {
		// get title bar left/return button
		int textViewGoBackID = getResources().getIdentifier("titlebar_left", "id", getPackageName());
		mTextViewGoBack = (TextView) findViewById(textViewGoBackID);

		// get title bar tittle textView
		int textViewTitleID = getResources().getIdentifier("titlebar_title", "id", getPackageName());
		mTextViewTitle = (TextView) findViewById(textViewTitleID);

		// get View
		int llayoutExchangeID = getResources().getIdentifier("ll_exchange", "id", getPackageName());
		mLLayoutExchange = (LinearLayout) findViewById(llayoutExchangeID);
		int llayoutChooseMoneyBoxID = getResources().getIdentifier("ll_choose_money_box", "id",
				getPackageName());
		mLLayoutChooseMoneyBox = (LinearLayout) findViewById(llayoutChooseMoneyBoxID);

		int rlayoutAlipayID = getResources().getIdentifier("rl_alipay", "id", getPackageName());
		mRLayoutAlipay = (RelativeLayout) findViewById(rlayoutAlipayID);
		int rlayoutCreditID = getResources().getIdentifier("rl_credit", "id", getPackageName());
		mRLayoutCredit = (RelativeLayout) findViewById(rlayoutCreditID);
		int rlayoutNextStepButtonID = getResources().getIdentifier("rl_next_step_btn", "id",
				getPackageName());
		mRLayoutNextStepButton = (RelativeLayout) findViewById(rlayoutNextStepButtonID);
		int rlayoutSubmitButtonID = getResources().getIdentifier("rl_submit_btn", "id",
				getPackageName());
		mRLayoutSubmitButton = (RelativeLayout) findViewById(rlayoutSubmitButtonID);

		int textViewMoneyExchangeNickNameID = getResources().getIdentifier(
				"text_view_money_exchange_nickname", "id", getPackageName());
		mTextViewMoneyExchangeNickname = (TextView) findViewById(textViewMoneyExchangeNickNameID);
		int textViewMoneyExchangeGameNameID = getResources().getIdentifier(
				"text_view_money_exchange_gamename", "id", getPackageName());
		mTextViewMoneyExchangeGameName = (TextView) findViewById(textViewMoneyExchangeGameNameID);
		int textViewMoneyExchangeNumID = getResources().getIdentifier("text_view_money_exchange_num",
				"id", getPackageName());
		mTextViewMoneyExchangeNum = (TextView) findViewById(textViewMoneyExchangeNumID);
		int textViewMoneyExchangeResultID = getResources().getIdentifier(
				"text_view_money_exchange_result", "id", getPackageName());
		mTextViewMoneyExchangeResult = (TextView) findViewById(textViewMoneyExchangeResultID);

		int textViewMoney_10ID = getResources().getIdentifier("text_view_money_10", "id",
				getPackageName());
		mTextViewMoney_10 = (TextView) findViewById(textViewMoney_10ID);
		int textViewMoney_50ID = getResources().getIdentifier("text_view_money_50", "id",
				getPackageName());
		mTextViewMoney_50 = (TextView) findViewById(textViewMoney_50ID);
		int textViewMoney_100ID = getResources().getIdentifier("text_view_money_100", "id",
				getPackageName());
		mTextViewMoney_100 = (TextView) findViewById(textViewMoney_100ID);
		int textViewMoney_300ID = getResources().getIdentifier("text_view_money_300", "id",
				getPackageName());
		mTextViewMoney_300 = (TextView) findViewById(textViewMoney_300ID);
		int textViewMoney_500ID = getResources().getIdentifier("text_view_money_500", "id",
				getPackageName());
		mTextViewMoney_500 = (TextView) findViewById(textViewMoney_500ID);
		int textViewMoney_1000ID = getResources().getIdentifier("text_view_money_1000", "id",
				getPackageName());
		mTextViewMoney_1000 = (TextView) findViewById(textViewMoney_1000ID);

		int editTextMoneyOtherID = getResources().getIdentifier("edit_text_money_other", "id",
				getPackageName());
		mEditTextMoneyOther = (EditText) findViewById(editTextMoneyOtherID);

		int radioButtonAlipayID = getResources().getIdentifier("radio_button_alipay", "id",
				getPackageName());
		mRadioButtonAlipay = (RadioButton) findViewById(radioButtonAlipayID);
		int radioButtonCreditID = getResources().getIdentifier("radio_button_credit", "id",
				getPackageName());
		mRadioButtonCredit = (RadioButton) findViewById(radioButtonCreditID);

		int imageViewProgressID = getResources().getIdentifier("image_view_progress", "id",
				getPackageName());
		mImageViewProgress = (ImageView) findViewById(imageViewProgressID);

		// Created after the views are found, because the handlers and listeners read those fields
		// once messages and clicks start arriving.
		mWaitingViewHandler = new WaitingViewHandler(this);
		mChargeProcessHandler = new ChargeProcessHandler(this);
		mChooseMoneyClickListener = new ChooseMoneyClickListener();
		mChargeWayOnClickListener = new ChargeWayOnClickListener();

		// 支付方式监听
		mRLayoutAlipay.setOnClickListener(mChargeWayOnClickListener);
		mRLayoutCredit.setOnClickListener(mChargeWayOnClickListener);
		mRadioButtonAlipay.setOnClickListener(mChargeWayOnClickListener);
		mRadioButtonCredit.setOnClickListener(mChargeWayOnClickListener);

		// 金额选择监听
		mTextViewMoney_10.setOnClickListener(mChooseMoneyClickListener);
		mTextViewMoney_50.setOnClickListener(mChooseMoneyClickListener);
		mTextViewMoney_100.setOnClickListener(mChooseMoneyClickListener);
		mTextViewMoney_300.setOnClickListener(mChooseMoneyClickListener);
		mTextViewMoney_500.setOnClickListener(mChooseMoneyClickListener);
		mTextViewMoney_1000.setOnClickListener(mChooseMoneyClickListener);
		mEditTextMoneyOther.addTextChangedListener(new MoneyTextWatcher());

		// 提交订单监听
		mRLayoutSubmitButton.setOnClickListener(new OrderSubmitClickListenser());

		// 默认选取支付宝支付
		mRadioButtonAlipay.setChecked(true);
		mRadioButtonCredit.setChecked(false);

		// Kept in step with the radio button checked above, so a submit without touching the
		// payment ways still sends a way.
		mChargeWay = CHARGE_WAY_ALIPAY_WEB;

		// 默认值设城
		User user = NiuxMobileGame.getInstance().getLoginUser();
		// With no logged-in user the name stays empty; a submit then leads to the login screen.
		mTextViewMoneyExchangeNickname.setText(user != null ? user.getName() : "");
		mTextViewMoneyExchangeGameName.setText(NiuxMobileGame.getInstance().getGameName());
		int textViewTitleTextID = getResources().getIdentifier("payment_title_choose_charge_way",
				"string", getPackageName());
		mTextViewTitle.setText(textViewTitleTextID);

		// 获取传递参数
		mServerID = getIntent().getStringExtra("serverid");

		mRoleID = getIntent().getStringExtra("roleid");
		payExtParam = getIntent().getStringExtra("PayExtParam");
		int iMoney = getIntent().getIntExtra("money", 0);

		// A positive amount from the caller skips choosing an amount. The summary, both payment
		// ways and the submit button share one screen, and the amount can't be changed here.
		if (iMoney > 0) {
			// 隐藏选择金额
			mLLayoutChooseMoneyBox.setVisibility(View.GONE);
			// 隐藏到下一步按钮
			mRLayoutNextStepButton.setVisibility(View.GONE);
			// 显示最终交互信息
			mLLayoutExchange.setVisibility(View.VISIBLE);
			// 显示支付方式
			mRLayoutAlipay.setVisibility(View.VISIBLE);
			mRLayoutCredit.setVisibility(View.VISIBLE);
			// 显示提交按钮
			mRLayoutSubmitButton.setVisibility(View.VISIBLE);

			mMoney = iMoney;
			mTextViewMoneyExchangeNum.setText(mMoney + "元");
			mTextViewMoneyExchangeResult.setText(getExchangeResult(mMoney));
		} else {
			// 默认选择10元
			mMoney = 10;
			// With no fixed amount, the summary starts from the 10 preset's own label and `mMoney`
			// 10. The first screen shows only the payment ways and the next-step button.
			mTextViewMoneyExchangeNum.setText(mTextViewMoney_10.getText());
			mTextViewMoneyExchangeResult.setText(getExchangeResult(mMoney));

			// 隐藏最终交互信息
			mLLayoutExchange.setVisibility(View.GONE);
			// 隐藏选择金额
			mLLayoutChooseMoneyBox.setVisibility(View.GONE);
			// 隐藏提交按钮
			mRLayoutSubmitButton.setVisibility(View.GONE);
			// 显示支付方式
			mRLayoutAlipay.setVisibility(View.VISIBLE);
			mRLayoutCredit.setVisibility(View.VISIBLE);
			// 显示到下一步按钮
			mRLayoutNextStepButton.setVisibility(View.VISIBLE);
			// 设置监听
			mRLayoutNextStepButton.setOnClickListener(new View.OnClickListener() {

				// Second step: swaps the payment ways out for the amount choices, the summary and
				// the submit button. The way chosen on the first screen stays in `mChargeWay`.
				@Override
				public void onClick(View v) {
					// 设置新标题
					int textViewTitleTextID = getResources().getIdentifier(
							"payment_title_choose_money", "string", getPackageName());
					mTextViewTitle.setText(textViewTitleTextID);
					// 显示最终交互信息
					mLLayoutExchange.setVisibility(View.VISIBLE);
					// 显示选择金额
					mLLayoutChooseMoneyBox.setVisibility(View.VISIBLE);
					// 显示提交按钮
					mRLayoutSubmitButton.setVisibility(View.VISIBLE);
					// 隐藏支付方式
					mRLayoutAlipay.setVisibility(View.GONE);
					mRLayoutCredit.setVisibility(View.GONE);
					// 隐藏下一步按钮
					mRLayoutNextStepButton.setVisibility(View.GONE);
				}
			});

		}

		// set go back button listener
		mTextViewGoBack.setOnClickListener(new View.OnClickListener() {
			// Same guard as the back key in `onKeyDown`, so leaving during a charge is refused in
			// both places.
			public void onClick(View v) {
				if (!isProcessing) {
					finish();
				} else {
					Toast.makeText(ChargeCenterActivity.this, "处理中，请稍候退出。", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Tracks the custom amount field. Every edit replaces `mMoney` and the summary, and clears any
	 * highlighted preset.
	 */
	private class MoneyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String moneyText = s.toString();
			// An empty field counts as 0, so clearing it sets `mMoney` to 0 and a submit then
			// shows the amount-must-be-positive dialog.
			if (TextUtils.isEmpty(moneyText)) {
				moneyText = "0";
			}
			try {
				int money = Integer.parseInt(moneyText);
				mMoney = money;
				mTextViewMoneyExchangeNum.setText(moneyText + "元");
				mTextViewMoneyExchangeResult.setText(getExchangeResult(money));
				// Typing an amount clears the preset highlight, so the screen never shows a preset
				// and a custom amount both selected.
				resetMoneySelect();
			} catch (NumberFormatException e) {
				// Text too long for an `int`, such as "99999999999", lands here. `mMoney` and the
				// summary then keep their previous values.
				Log.e(TAG, "NumberFormatException : " + e.getMessage());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	/**
	 * Picks one of the six preset amounts. The clicked view's own label, such as "50元", is the
	 * source of the amount.
	 */
	private class ChooseMoneyClickListener implements View.OnClickListener {

		public void onClick(View view) {
			// 重置字体背景
			resetMoneySelect();
			// Clearing the field triggers `MoneyTextWatcher`, which sets `mMoney` to 0 and clears
			// highlights. It therefore has to run before the clicked preset is highlighted and
			// parsed below, or the choice would be wiped.
			mEditTextMoneyOther.setText("");

			// 获取ID
			int choiceMoneySelectedID = getResources().getIdentifier("choose_money_selected",
					"drawable", getPackageName());
			TextView text = (TextView) view;
			// 设置边框和字体颜色
			text.setBackgroundResource(choiceMoneySelectedID);
			text.setTextColor(Color.parseColor("#FFFFFFFF"));

			String moneyText = text.getText().toString();
			if (TextUtils.isEmpty(moneyText)) {
				moneyText = "0";
			}
			try {

				// The "元" suffix is removed before parsing, so "300元" gives 300. The summary keeps
				// the label with its suffix.
				int money = Integer.parseInt(moneyText.replace("元", ""));
				mMoney = money;
				mTextViewMoneyExchangeNum.setText(moneyText);
				mTextViewMoneyExchangeResult.setText(getExchangeResult(money));

			} catch (NumberFormatException e) {
				Log.e(TAG, "NumberFormatException : " + e.getMessage());
			}
		}
	}

	/**
	 * Starts a charge with the current way and amount. From here until the handler's next message,
	 * the screen is locked and the spinner runs.
	 */
	private class OrderSubmitClickListenser implements View.OnClickListener {

		public void onClick(View view) {

			// 检查金额是否合法
			if (mMoney <= 0)// invalid money,when no money is selected
			{
				// Goes through the handler instead of showing the dialog directly, so this alert
				// appears on the same path as every other charge outcome.
				Message msg = Message.obtain();
				msg.what = ChargeCenterActivity.CHARGE_NO_MONEY;
				mChargeProcessHandler.sendMessage(msg);
				return;
			}

			Log.d(TAG, "Prepare Charge {" + mMoney + "} RMB");
			// The lock and the spinner are set before the service call, so a fast reply to the
			// handler cannot be followed by a late re-lock.
			isProcessing = true;
			setUIClickable(false);
			showWaitingView();

			// The service is given this activity's handler and replies only through messages to
			// it. A new service object is made for each submit.
			ChargeService chargeService = new ChargeService(ChargeCenterActivity.this,
					mChargeProcessHandler);
			chargeService.processCharge(mChargeWay, mMoney, mServerID, mRoleID, payExtParam);

		}
	}

	/**
	 * Puts all six presets back to the unselected background and grey text. The selected style is
	 * applied only by `ChooseMoneyClickListener`.
	 */
	public void resetMoneySelect() {
		int choiceMoneyUnSelectedID = getResources().getIdentifier("choose_money_unselected",
				"drawable", getPackageName());

		mTextViewMoney_10.setBackgroundResource(choiceMoneyUnSelectedID);
		mTextViewMoney_50.setBackgroundResource(choiceMoneyUnSelectedID);
		mTextViewMoney_100.setBackgroundResource(choiceMoneyUnSelectedID);
		mTextViewMoney_300.setBackgroundResource(choiceMoneyUnSelectedID);
		mTextViewMoney_500.setBackgroundResource(choiceMoneyUnSelectedID);
		mTextViewMoney_1000.setBackgroundResource(choiceMoneyUnSelectedID);

		mTextViewMoney_10.setTextColor(Color.parseColor("#FF505050"));
		mTextViewMoney_50.setTextColor(Color.parseColor("#FF505050"));
		mTextViewMoney_100.setTextColor(Color.parseColor("#FF505050"));
		mTextViewMoney_300.setTextColor(Color.parseColor("#FF505050"));
		mTextViewMoney_500.setTextColor(Color.parseColor("#FF505050"));
		mTextViewMoney_1000.setTextColor(Color.parseColor("#FF505050"));
	}

	/**
	 * Multiplies the amount by the game's exchange rate and appends the game's unit. With a rate
	 * of 10, an amount of 50 gives 500 followed by the unit.
	 */
	public String getExchangeResult(int money) {
		StringBuffer builder = new StringBuffer();
		builder.append(money * NiuxMobileGame.getInstance().getExchangeRate()).append(
				NiuxMobileGame.getInstance().getExchangeUnit());
		return builder.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Returning false here consumes nothing and skips `super`, so back does not close
				// the screen while a charge is in progress.
				if (isProcessing) {
					Toast.makeText(this, "处理中，请稍候退出。", Toast.LENGTH_SHORT).show();
					return false;
				} else {
					this.finish();
				}
			}
		}

		// After `finish` the back case falls out of the switch to here. All other keys get the
		// default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
		super.onActivityResult(requestCode, resultCode, data);

		// Checked for any request code. Result code 1 closes this screen with the slide animation,
		// and code 2 posts the confirm dialog. `RESULT_OK` (-1) and `RESULT_CANCELED` (0) match
		// neither, so the screen stays open.
		if (resultCode == RESULT_PAYMENT_DONE) {
			int rightInID = getResources().getIdentifier("translate_between_interface_right_in",
					"anim", getPackageName());
			int leftOutID = getResources().getIdentifier("translate_between_interface_left_out",
					"anim", getPackageName());
			finish();
			overridePendingTransition(rightInID, leftOutID);
		} else if (resultCode == RESULT_PAYMENT_CONFIRM) {
			// Sent through the handler, so before the dialog appears the screen is unlocked and
			// the spinner is hidden, as for any charge outcome.
			Message msg = Message.obtain();
			msg.what = CHARGE_ALIPAY_INFO_FAILED_CONFIRM;
			mChargeProcessHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is found by name, like every view in `initView`. It must be set before
		// `initView` runs, or the view lookups find nothing.
		int mainLayoutID = getResources().getIdentifier("payment_get_order", "layout",
				getPackageName());
		setContentView(mainLayoutID);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the game's listener the payment screen has gone, whichever path closed it.
		NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
