package com.prinono.chair.saas.uplink.cncServer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

/**
 * 铣床产量统计按本机日期划分: 当天 0 点到 23:59:59, 边界都算当天
 */
class DateUtilsTest {

    private static int at(LocalDateTime time) {
        return (int) time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    void dayBoundsOfATimestamp() {
        LocalDate day = LocalDate.of(2024, 3, 5);
        int noon = at(day.atTime(13, 45));
        int start = at(day.atStartOfDay());
        int end = at(day.plusDays(1).atStartOfDay()) - 1;

        assertEquals(start, DateUtils.dayOfStart(noon));
        assertEquals(end, DateUtils.dayOfEnd(noon));
        assertEquals(start, DateUtils.dayOfStart(start));
        assertEquals(end, DateUtils.dayOfEnd(end));
        // 一周统计: 结束日 23:59:59 往前 7 天 + 1 秒 = 6 天前 0 点
        assertEquals(at(day.minusDays(6).atStartOfDay()), DateUtils.dayOfEnd(noon) - 7 * 24 * 3600 + 1);
    }

    @Test
    void timeBetweenIncludesBothEnds() {
        assertTrue(DateUtils.timeBetween(10, 10, 20));
        assertTrue(DateUtils.timeBetween(20, 10, 20));
        assertFalse(DateUtils.timeBetween(21, 10, 20));
        assertFalse(DateUtils.timeBetween(null, 10, 20));
        assertEquals(DateUtils.dayOfStart(DateUtils.nowByStamp()), DateUtils.getTodayStart());
    }
}
