package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay client's pay call (a payment app is not rebuilt here). It takes the
 * order string and answers unpaid, unless a test's own call sets another answer.
 */
public class PayTask {
	private static String answer;

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer of the next pay calls; null answers unpaid again. */
	public static void setAnswer(String result) {
		answer = result;
	}

	public String pay(String orderInfo) {
		if (answer != null) {
			return answer;
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
