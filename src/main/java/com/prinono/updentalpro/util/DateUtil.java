package com.prinono.updentalpro.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

/**
 * 时间工具, 时间戳单位为秒
 */
public class DateUtil {

    public static long getNowTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getEpochSecond() {
        return Instant.now().getEpochSecond();
    }

    /**
     * 今天0点
     */
    public static long getTimesmorning() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * 今天23:59:59
     */
    public static long getTimesnight() {
        return LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - 1;
    }

    /**
     * 按生日(秒)计算周岁
     */
    public static Integer getAgeByBirthInt(Long birthday) {
        LocalDate birth = Instant.ofEpochSecond(birthday).atZone(ZoneId.systemDefault()).toLocalDate();
        return Math.max(Period.between(birth, LocalDate.now()).getYears(), 0);
    }
}
