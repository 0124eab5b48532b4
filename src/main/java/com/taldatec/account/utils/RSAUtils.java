/*
 * Encrypts text with a shared RSA public key and decrypts Base64 data with the same key. The key
 * is loaded once through loadPublicKey and kept in a static field that both cipher methods read.
 */
package com.taldatec.account.utils;

import android.util.Base64;

import com.taldatec.common.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具：用通行证的公钥加密密码，并解密服务器用私钥加密的数据
 */
public class RSAUtils {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Stays null until a load succeeds. A failed load is only logged and keeps any earlier key.
	 */
	private static PublicKey publicKey;

	/**
	 * 载入Base64编码的公钥（X.509格式）
	 */
	public static void loadPublicKey(String base64) {
		try {
			byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (Exception e) {
			Logger.d("loadPublicKey failed " + e);
		}
	}

	/**
	 * 公钥加密，返回Base64文本
	 */
	public static String encryptWithRSA(String data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 padding limits input to the key size minus 11 bytes, e.g. 245 UTF-8 bytes for a
		// 2048-bit key. NO_WRAP gives single-line Base64.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * 公钥解密服务器用私钥加密的Base64数据
	 */
	public static String decryptWithRSA(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		// Input Base64 is decoded with DEFAULT, which tolerates line breaks. The output bytes are
		// read as UTF-8.
		return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), "UTF-8");
	}
}
