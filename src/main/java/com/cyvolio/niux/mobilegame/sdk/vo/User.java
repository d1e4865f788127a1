/*
 * Three values fixed by the constructor and read back through getters, with no setters, so a User
 * never changes after creation.
 */
package com.cyvolio.niux.mobilegame.sdk.vo;

/**
 * 登录用户信息,登录完成后交给游戏
 */
public class User {
	private int userId;
	private String name;
	// 跳转到网页时使用的登录凭证(即登录返回的checkSum)
	private String jumpKey;

	public User(int userId, String name, String jumpKey) {
		this.userId = userId;
		this.name = name;
		this.jumpKey = jumpKey;
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getJumpKey() {
		return jumpKey;
	}
}
