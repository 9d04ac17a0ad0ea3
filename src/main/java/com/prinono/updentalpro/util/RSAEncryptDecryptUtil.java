/*
 * Serialises an object to JSON with Jackson and encrypts it with the embedded RSA public key,
 * returning Base64 text. loadPublicKeyFromBase64 turns the embedded key text into a PublicKey
 * again on every call.
 */
package com.prinono.updentalpro.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAEncryptDecryptUtil {

    private static final Logger log = LoggerFactory.getLogger(RSAEncryptDecryptUtil.class);

    // 公钥字符串
    public static final String publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhKHbGH/fPgX14RNG2hVtpbiBiN3ZISHd1FbwCzmzLTsnixd4lFOimmAQ5wMdkRwf4SBj5ec3U7Fa06pSUdTnyT6fN3o/xDgUWrpAboxViBRTXzzN2zS3MmlXV2XgKCEE8RefGINTZTe6858z7SgGZyibLuTC3qPvc2EKOtOFH3FT+FyK6HZUC/6JnHo3285jTE1fI6TzgJNevtofPjs59989a7yl+Cba93yy5xlNMfqU8BVSTfMPCV0BSmpcSwhNahlmebGRAG3ctAnbYhnl058VUl919bq6VJz2+fmYTp+b0impVucf/OcOxzxUOuGHQzZZw+eSAorpDrFhnoequwIDAQAB";

    /**
     * 将 Java 对象加密
     *
     * @param obj 要加密的 Java 对象
     * @return 加密后的 Base64 字符串
     */
    public static String encryptObject(Object obj) {
        try {
            // 1. 加载公钥
            PublicKey publicKey = loadPublicKeyFromBase64(publicKeyBase64);

            // 2. 将对象转换为 JSON 字符串
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonString = objectMapper.writeValueAsString(obj);

            // 3. 创建加密器
            Cipher cipher = Cipher.getInstance("RSA");
            // The plain "RSA" transformation encrypts in a single doFinal call, so the JSON bytes,
            // taken in the platform default charset, must fit in one block of the key. Longer
            // input throws and ends up as the RuntimeException below.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // 4. 加密数据
            byte[] encryptedData = cipher.doFinal(jsonString.getBytes());

            // 5. 返回 Base64 编码的加密数据
            return Base64.getEncoder().encodeToString(encryptedData);
        } catch (Exception e) {
            // The cause is logged here but not attached to the thrown exception, so callers see
            // only the fixed message.
            log.error("加密失败：", e);
            throw new RuntimeException("RSA encrypt error");
        }
    }

    /**
     * 从 Base64 编码的字符串加载公钥
     *
     * @param base64Key Base64 编码的公钥字符串
     * @return 公钥
     * @throws Exception 如果加载失败
     */
    public static PublicKey loadPublicKeyFromBase64(String base64Key) throws Exception {
        // Base64.getDecoder is the basic decoder, so line breaks or spaces in the key text make it
        // throw IllegalArgumentException. The bytes are then read as an X.509 SubjectPublicKeyInfo
        // structure.
        byte[] decodedKey = Base64.getDecoder().decode(base64Key);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return keyFactory.generatePublic(keySpec);
    }
}
