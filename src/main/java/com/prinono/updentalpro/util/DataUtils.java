package com.prinono.updentalpro.util;

public class DataUtils {

    /**
     * 是否偶数
     */
    public static boolean judgeEvenNumber(int number) {
        return number % 2 == 0;
    }
}
