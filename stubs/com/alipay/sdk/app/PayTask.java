package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay client's pay call (a payment app is not rebuilt here). It takes the
 * order string and always answers unpaid.
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	/**
	 * Ignores the order and always returns 6001 (cancelled), unlike Alipay's PayTask, which runs
	 * the payment.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
