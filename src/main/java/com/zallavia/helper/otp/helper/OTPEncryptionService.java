package com.zallavia.helper.otp.helper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Decrypts AES/CFB8 values whose key is the md5 hex of otp.encryption.key and whose IV is
 * otp.encryption.iv. The settings are set into static fields when this bean is created.
 */
@Component
public class OTPEncryptionService {

	private static String key;
	private static String iv;

	@Value("${otp.encryption.key}")
	public void setKey(String key) {
		OTPEncryptionService.key = key;
	}

	@Value("${otp.encryption.iv}")
	public void setIv(String iv) {
		OTPEncryptionService.iv = iv;
	}

	/** Decrypts a Base64 value. */
	public static String decryptOTP(String encrypted) throws GeneralSecurityException {
		SecretKeySpec aesKey = new SecretKeySpec(DigestUtils.md5Hex(key).getBytes(StandardCharsets.UTF_8), "AES");
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return new String(cipher.doFinal(Base64.decodeBase64(encrypted)), StandardCharsets.UTF_8);
	}
}
