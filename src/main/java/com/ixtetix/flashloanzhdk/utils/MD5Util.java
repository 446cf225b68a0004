/*
 * Hex MD5 digest of UTF-8 text, used for the request sign.
 */
package com.ixtetix.flashloanzhdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /** 32 lower-case hex characters of the MD5 of the UTF-8 text. */
    public static String md5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // & 0xff makes the byte unsigned and %02x pads it, so 0x0a gives "0a" and every digest
            // is 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
