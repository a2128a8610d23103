package com.fenbenor.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Translation {

	private static final SecretKeySpec KEY = new SecretKeySpec("fenbenor-servmgr".getBytes(StandardCharsets.UTF_8), "AES");

	// Encrypts the UTF-8 text with AES and gives it as Base64
	public static String encrypt(String msg) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, KEY);
		return Base64.getEncoder().encodeToString(cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8)));
	}

	// Gives back the text that encrypt() was given
	public static String decrypt(String msg) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, KEY);
		return new String(cipher.doFinal(Base64.getDecoder().decode(msg)), StandardCharsets.UTF_8);
	}

}
