package com.prinono.updentalpro.util;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

public class StrUtils {

    /**
     * jwt 过期时间(秒)
     */
    public static Long expTime(String token) {
        return payload(token).getLong("exp");
    }

    /**
     * jwt 签发时间(秒)
     */
    public static Long iatTime(String token) {
        return payload(token).getLong("iat");
    }

    private static com.alibaba.fastjson.JSONObject payload(String token) {
        String part = token.split("\\.")[1];
        return JSON.parseObject(new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8));
    }

    /**
     * 按分隔符拆分后排序再拼接
     */
    public static String sortString(String str, String separator) {
        if (str == null) {
            return null;
        }
        return Arrays.stream(str.split(separator)).map(String::trim).sorted().collect(Collectors.joining(separator));
    }

    /**
     * 6位随机数字
     */
    public static String getSixRandom() {
        return String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
    }
}
