package com.prinono.updentalpro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * 登录 token 的有效期取自 JWT 的 exp / iat; 牙位组合排序后比较
 */
class StrUtilsTest {

    @Test
    void jwtTimes() {
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"sub\":\"u\",\"iat\":1700000000,\"exp\":1702592000}".getBytes(StandardCharsets.UTF_8));
        String token = "eyJhbGciOiJIUzI1NiJ9." + payload + ".sig";
        assertEquals(1702592000L, StrUtils.expTime(token));
        assertEquals(1700000000L, StrUtils.iatTime(token));
    }

    @Test
    void sortedNumbers() {
        assertEquals("11,12,21", StrUtils.sortString("21,11,12", ","));
        assertEquals(6, StrUtils.getSixRandom().length());
    }
}
