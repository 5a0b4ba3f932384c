package com.zentabex.sylhettoday24.support;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the URL segments that URLGenerator sends to the server: AES in CBC mode with a fixed key
 * and IV, so the same text always gives the same segment and Volley's cache finds it again.
 */
public class Encryption
{
    private final String iv = "4f7c1a9e2b6d8035";
    private final String secretKey = "c93e5b0a7d2f4168";

    public byte[] encrypt(String text) throws Exception
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public static String bytesToHex(byte[] data)
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
