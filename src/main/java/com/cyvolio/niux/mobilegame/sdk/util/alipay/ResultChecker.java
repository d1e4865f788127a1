/*
 * Verifies the signature inside a payment result. It extracts the result part via AliPayResult,
 * then splits it into the signed content before "&sign_type=" and the quoted sign value. That
 * value is checked with SHA1withRSA against the public key in the host's alipay_public_key string
 * resource. Returns 0 when either marker is missing, 1 on a mismatch or any exception, and 2 on
 * success.
 */
package com.cyvolio.niux.mobilegame.sdk.util.alipay;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用支付宝公钥(字符串资源alipay_public_key)校验支付结果中result部分的签名
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String mContent;
	private Context mContext;

	public ResultChecker(String content, Context context) {
		mContent = content;
		mContext = context;
	}

	public int checkSign() {
		String result = new AliPayResult(mContent).getResult();
		int signTypeIndex = result == null ? -1 : result.indexOf("&sign_type=");
		int signIndex = result == null ? -1 : result.indexOf("&sign=\"");
		if (signTypeIndex < 0 || signIndex < 0) {
			return RESULT_INVALID_PARAM;
		}
		// 签名内容为sign_type之前的部分
		String signContent = result.substring(0, signTypeIndex);
		// The sign runs from just after &sign=" to the last double quote in the result.
		String sign = result.substring(signIndex + "&sign=\"".length(), result.lastIndexOf('"'));
		int keyID = mContext.getResources().getIdentifier("alipay_public_key", "string",
				mContext.getPackageName());
		try {
			// The resource holds the key as Base64 text, decoded here into X.509 key bytes.
			byte[] key = Base64.decode(mContext.getString(keyID), Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(publicKey);
			signature.update(signContent.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_CHECK_SIGN_SUCCEED
					: RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			// A bad key resource, bad Base64 or a verification error counts as a failed check, not
			// as invalid parameters.
			return RESULT_CHECK_SIGN_FAILED;
		}
	}
}
