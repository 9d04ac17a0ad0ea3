/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, passing ciphertext as
 * Base64 text, and builds signed request bodies. The two-argument methods do the work, and the
 * one-argument forms pass DEFAULT_KEY. buildReqDate and testDecrypt use the networkhandler AesUtil
 * instead.
 */
package com.prinono.updentalpro.util;

import com.google.gson.Gson;
import com.prinono.cnc.networkhandler.utils.Md5Util;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesUtil {

    private static final Logger log = LoggerFactory.getLogger(AesUtil.class);

    private static final String DEFAULT_KEY = "PLACEHOLDER_KEY_";
    private static final String ALGORITHMSTR = "AES/ECB/PKCS5Padding";


    public static String encrypt(String content, String key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
            // The key's UTF-8 bytes are used directly, so they must be 16, 24 or 32 bytes long;
            // any other length, like any other failure, is logged and yields null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] b = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encode(b);
        }
        catch (Exception e)
        {
            log.error("encrypt fail!", e);
        }
        return null;
    }

    public static String decrypt(String encryptStr, String decryptKey)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(ALGORITHMSTR);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptKey.getBytes(StandardCharsets.UTF_8), "AES"));
            // Also returns null on failure, such as a wrong key, malformed Base64 or bad padding,
            // so callers must handle null.
            byte[] decryptBytes = cipher.doFinal(Base64.decode(encryptStr));
            return new String(decryptBytes, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            log.error("decrypt fail!", e);
        }
        return null;
    }

    public static String encrypt(String content)
    {
        return encrypt(content, DEFAULT_KEY);
    }

    public static String decrypt(String encryptStr)
    {
        return decrypt(encryptStr, DEFAULT_KEY);
    }

    public static String buildReqDate(String data){
        //时间戳
        int t = com.prinono.cnc.networkhandler.utils.DateUtil.nowByStamp();
        Map<String,Object> map = new HashMap<>();
        String eData = com.prinono.cnc.networkhandler.utils.AesUtil.encrypt(data);
        StringBuffer md5Sb = new StringBuffer();
        // The signature is the MD5 of t and eData joined with fixed labels; for example t=123 and
        // eData=abc give the input t:123eData:abc.
        md5Sb.append("t:").append(t).append("eData:").append(eData);
        String sing = Md5Util.md5Nokey(md5Sb.toString());
        // The JSON carries eData, sig and t, and HashMap gives no fixed key order in the output.
        map.put("eData",eData);
        map.put("sig",sing);
        map.put("t",t);
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    public static String testDecrypt(String eData){
        return com.prinono.cnc.networkhandler.utils.AesUtil.decrypt(eData);
    }

    public static void main(String[] args) {
        System.out.println(decrypt("bJHZSvIGEJKmZe1Seq2q9w=="));
    }
}
