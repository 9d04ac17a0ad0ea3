package com.prinono.updentalpro.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prinono.updentalpro.pojo.entity.Order;

import org.junit.jupiter.api.Test;

/**
 * 乳牙转恒牙位, 调用方以 30 区分上下颌
 */
class OfficalAiCrownServiceImplTest {

    @Test
    void deciduousToothToPermanent() {
        Order order = new Order();
        // 乳牙: 上颌 5x/6x, 下颌 7x/8x
        assertEquals(11, OfficalAiCrownServiceImpl.deciduousToothToPermanent(51, order));
        assertEquals(25, OfficalAiCrownServiceImpl.deciduousToothToPermanent(65, order));
        assertEquals(33, OfficalAiCrownServiceImpl.deciduousToothToPermanent(73, order));
        assertEquals(45, OfficalAiCrownServiceImpl.deciduousToothToPermanent(85, order));
        // 恒牙不变
        assertEquals(18, OfficalAiCrownServiceImpl.deciduousToothToPermanent(18, order));
        assertEquals(47, OfficalAiCrownServiceImpl.deciduousToothToPermanent(47, order));
        // 库内为 FDI, 与订单记录法无关
        order.setIfGenre(3);
        assertTrue(OfficalAiCrownServiceImpl.deciduousToothToPermanent(62, order) < 30);
        assertTrue(OfficalAiCrownServiceImpl.deciduousToothToPermanent(74, order) > 30);
        assertTrue(OfficalAiCrownServiceImpl.deciduousToothToPermanent(36, order) > 30);
    }
}
