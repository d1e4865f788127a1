package com.cyvolio.common.member;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account SDK's sign-in service (the real service cannot be had here; a
 * sign-in service is not rebuilt). Accounts live in memory: made by register and by phone
 * login. Result codes: 0 success, 1 unknown name, 3 wrong password, 6 verify code needed,
 * 7 name taken, 8 wrong phone code, 403 wrong verify code.
 */
public class XLUserUtil {
	private static final int MAX_WRONG_PASSWORD = 3;
	private static XLUserUtil instance;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	// 每个用户名连续输错密码的次数
	private final Map<String, Integer> wrongPasswords = new HashMap<String, Integer>();
	// 图片验证码: key -> code
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	// 手机验证码: phone -> code
	private final Map<String, String> phoneCodes = new HashMap<String, String>();
	private int nextUserId = 10001;

	private static class Account {
		int userId;
		String md5Password;

		Account(int userId, String md5Password) {
			this.userId = userId;
			this.md5Password = md5Password;
		}
	}

	public static synchronized XLUserUtil getInstance() {
		if (instance == null) {
			instance = new XLUserUtil();
		}
		return instance;
	}

	public synchronized void userLogin(String userName, boolean isMd5Password, String password,
			String checkSum, String verifyKey, String verifyCode, XLOnUserListener listener,
			Object userdata) {
		Account account = accounts.get(userName);
		if (account == null) {
			listener.onUserLogin(1, 0, userName, "", "", userdata);
			return;
		}
		Integer wrong = wrongPasswords.get(userName);
		if (wrong != null && wrong >= MAX_WRONG_PASSWORD) {
			String expected = verifyKey == null ? null : verifyCodes.remove(verifyKey);
			if (expected == null) {
				listener.onUserLogin(6, 0, userName, "", "", userdata);
				return;
			}
			if (!expected.equalsIgnoreCase(verifyCode)) {
				listener.onUserLogin(403, 0, userName, "", "", userdata);
				return;
			}
		}
		String md5 = isMd5Password ? password : md5(password);
		if (!account.md5Password.equals(md5)) {
			wrongPasswords.put(userName, wrong == null ? 1 : wrong + 1);
			listener.onUserLogin(3, 0, userName, "", "", userdata);
			return;
		}
		wrongPasswords.remove(userName);
		listener.onUserLogin(0, account.userId, userName, md5, newCheckSum(), userdata);
	}

	public synchronized void getVerifyCode(String type, XLOnUserListener listener, Object userdata) {
		String code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
		String key = type + newCheckSum();
		verifyCodes.put(key, code);
		listener.onVerifyCode(0, key, drawCode(code), userdata);
	}

	public synchronized void userRegister(String userName, String password, XLOnUserListener listener,
			Object userdata) {
		if (accounts.containsKey(userName)) {
			listener.onUserRegister(7, 0, userName, "", userdata);
			return;
		}
		Account account = new Account(nextUserId++, md5(password));
		accounts.put(userName, account);
		listener.onUserRegister(0, account.userId, userName, newCheckSum(), userdata);
	}

	/** 发送手机验证码: 本替身同时扮演手机,把验证码打印出来 */
	public synchronized void sendPhoneCode(String phone, XLOnUserListener listener, Object userdata) {
		String code = randomText("0123456789", 6);
		phoneCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		listener.onPhoneCodeSent(0, phone, userdata);
	}

	/** 手机号和验证码登录,首次登录时为该手机号建立帐号 */
	public synchronized void phoneLogin(String phone, String code, XLOnUserListener listener,
			Object userdata) {
		String expected = phoneCodes.get(phone);
		if (expected == null || !expected.equals(code)) {
			listener.onUserLogin(8, 0, phone, "", "", userdata);
			return;
		}
		phoneCodes.remove(phone);
		Account account = accounts.get(phone);
		if (account == null) {
			account = new Account(nextUserId++, md5(newCheckSum()));
			accounts.put(phone, account);
		}
		listener.onUserLogin(0, account.userId, phone, account.md5Password, newCheckSum(), userdata);
	}

	private String newCheckSum() {
		return new BigInteger(64, random).toString(16);
	}

	private String randomText(String chars, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(chars.charAt(random.nextInt(chars.length())));
		}
		return text.toString();
	}

	private static byte[] drawCode(String code) {
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		canvas.drawText(code, 12, 36, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
