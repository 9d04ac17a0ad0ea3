package com.prinono.chair.saas.uplink.cncServer.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * 时间工具, 时间戳单位为秒, 按本机时区划分日期
 */
public class DateUtils {

    public static int nowByStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 所在日 0 点
     */
    public static int dayOfStart(int time) {
        return startOf(dayOf(time));
    }

    /**
     * 所在日 23:59:59
     */
    public static int dayOfEnd(int time) {
        return startOf(dayOf(time).plusDays(1)) - 1;
    }

    public static Integer getTodayStart() {
        return dayOfStart(nowByStamp());
    }

    private static LocalDate dayOf(int time) {
        return Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static int startOf(LocalDate day) {
        return (int) day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * start <= time <= end
     */
    public static boolean timeBetween(Integer time, int start, int end) {
        return time != null && time >= start && time <= end;
    }
}
