/*
 * Shows the paid amount and order id from the intent. The back-to-game tap and the Back key both
 * go through finishCharge, which notifies the game listener, sets result 1 for the caller and
 * finishes. onDestroy also reports the closed activity, on every destroy.
 */
package com.cyvolio.niux.mobilegame.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.niux.mobilegame.sdk.platform.NiuxMobileGame;
import com.cyvolio.niux.mobilegame.sdk.util.ViewUtil;

/**
 * 充值成功界面,关闭时通知游戏充值完成并返回RESULT_PAYMENT_DONE
 */
public class ChargeSuccessActivity extends Activity {
	private static final int RESULT_PAYMENT_DONE = 1;

	private int mMoney;
	private String mOrderId;
	private String mServerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mainLayoutID = getResources().getIdentifier("payment_success", "layout", getPackageName());
		setContentView(mainLayoutID);

		// A missing amount defaults to 0; the amount is shown with the yuan sign, for example 6 as
		// "6元".
		mMoney = getIntent().getIntExtra("money", 0);
		mOrderId = getIntent().getStringExtra("orderid");
		mServerId = getIntent().getStringExtra("serverid");

		((TextView) ViewUtil.findView("text_view_success_money", this)).setText(mMoney + "元");
		((TextView) ViewUtil.findView("text_view_success_orderid", this)).setText(mOrderId);
		ViewUtil.findView("text_view_back_game", this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishCharge();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so that the screen never closes without the charge-finished notice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishCharge();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishCharge() {
		// Notifies the game before setting the result and closing.
		NiuxMobileGame.getInstance().getListener().onChargeFinish(mMoney, mServerId, mOrderId);
		setResult(RESULT_PAYMENT_DONE);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including ones that did not go through finishCharge.
		NiuxMobileGame.getInstance().getListener().onAcitvityFinish();
	}
}
