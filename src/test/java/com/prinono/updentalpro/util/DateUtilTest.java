package com.prinono.updentalpro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

/**
 * 订单"最近 N 天"查询与患者年龄, 时间戳为秒
 */
class DateUtilTest {

    private static long seconds(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    void todayBounds() {
        LocalDate today = LocalDate.now();
        assertEquals(seconds(today), DateUtil.getTimesmorning());
        assertEquals(seconds(today.plusDays(1)) - 1, DateUtil.getTimesnight());
    }

    @Test
    void ageCountsFullYears() {
        LocalDate today = LocalDate.now();
        assertEquals(30, DateUtil.getAgeByBirthInt(seconds(today.minusYears(30))));
        assertEquals(29, DateUtil.getAgeByBirthInt(seconds(today.minusYears(30).plusDays(1))));
        assertEquals(0, DateUtil.getAgeByBirthInt(seconds(today.plusDays(3))));
    }
}
