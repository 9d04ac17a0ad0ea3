// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding, 密文为 Base64
 */
public class AesUtil {

    private static final String KEY = "PLACEHOLDER_KEY_";
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static String encrypt(String content) {
        return Base64.getEncoder().encodeToString(doFinal(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String encrypted) {
        return new String(doFinal(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException("aes " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " fail", e);
        }
    }
}
