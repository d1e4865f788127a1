/*
 * Parses the key={value} pieces of a payment-client result string. getResult must run before
 * getResultStatus, because getResult parses and stores the status; before that, getResultStatus
 * returns null.
 */
package com.cyvolio.niux.mobilegame.sdk.util.alipay;

/**
 * 支付宝客户端返回结果: resultStatus={...};memo={...};result={...}
 */
public class AliPayResult {
	private String mContent;
	private String mResultStatus;

	public AliPayResult(String content) {
		mContent = content;
	}

	/**
	 * 解析结果,返回result部分
	 */
	public String getResult() {
		mResultStatus = getValue("resultStatus");
		return getValue("result");
	}

	public String getResultStatus() {
		return mResultStatus;
	}

	private String getValue(String key) {
		String prefix = key + "={";
		int start = mContent == null ? -1 : mContent.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = mContent.indexOf("};", start);
		// The value ends at the next "};", or at the last "}" for the final field; for example,
		// "result={a}" gives "a".
		return mContent.substring(start, end < 0 ? mContent.lastIndexOf('}') : end);
	}
}
