/*
 * A return code and a string map exposed only through getters; this class never assigns either
 * field.
 */
package com.cyvolio.niux.mobilegame.sdk.vo;

import java.util.Map;

/**
 * 退出框推广图片接口的返回结果
 */
public class PushAdInfo {
	private int rtn;
	// pushAdLinkUrl, pushAdImgUrl
	private Map<String, String> data;

	public int getRtn() {
		return rtn;
	}

	public Map<String, String> getData() {
		return data;
	}
}
