package com.ixtetix.flashloanzhdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the request data and of the server's "details": the 128-bit key is the first half of the
 * SHA-256 of the key string, the text Base64.
 */
public class AESUtil {
    private static final AESUtil INSTANCE = new AESUtil();

    public static AESUtil getInstance() {
        return INSTANCE;
    }

    private Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }

    public String encrypt(String key, String text) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public String decrypt(String key, String text) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text.trim()));
        return new String(data, StandardCharsets.UTF_8);
    }
}
