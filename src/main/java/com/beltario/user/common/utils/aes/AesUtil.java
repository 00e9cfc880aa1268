/*
 * Encrypts text with the key's UTF-8 bytes used directly as the AES key, so the key must encode to
 * 16, 24 or 32 bytes or init throws. The output is single-line Base64.
 */
package com.beltario.user.common.utils.aes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密 (ECB, PKCS5 填充), 结果为 Base64 文本
 */
public class AesUtil {

	public static String encrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
