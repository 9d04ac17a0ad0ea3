package com.prinono.updentalpro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prinono.updentalpro.pojo.entity.Order;

import org.junit.jupiter.api.Test;

/**
 * 库内牙位为 FDI, 按订单记录法显示: 3 通用记录法, 4 Palmer
 */
class IdentityTransTest {

    @Test
    void fdiToUniversal() {
        assertEquals(1, IdentityTrans.fileNumberTrans2(18));
        assertEquals(8, IdentityTrans.fileNumberTrans2(11));
        assertEquals(9, IdentityTrans.fileNumberTrans2(21));
        assertEquals(16, IdentityTrans.fileNumberTrans2(28));
        assertEquals(17, IdentityTrans.fileNumberTrans2(38));
        assertEquals(24, IdentityTrans.fileNumberTrans2(31));
        assertEquals(25, IdentityTrans.fileNumberTrans2(41));
        assertEquals(32, IdentityTrans.fileNumberTrans2(48));
        // 乳牙不转换
        assertEquals(55, IdentityTrans.fileNumberTrans2(55));
    }

    @Test
    void notationFollowsOrder() {
        assertEquals("UR1", IdentityTrans.fileNum(11));
        assertEquals("LL6", IdentityTrans.fileNum(36));
        assertEquals("36", IdentityTrans.convertTooth("36", null));
        assertEquals("36", IdentityTrans.convertTooth("36", 2));
        assertEquals("19", IdentityTrans.convertTooth("36", 3));
        assertEquals("LR7", IdentityTrans.convertTooth("47", 4));
        assertEquals("7,8,9", IdentityTrans.convertTooth("12,11,21", 3));

        Order order = new Order();
        order.setIfGenre(3);
        assertEquals("11", IdentityTrans.fileNumberTrans(23, order));
    }
}
