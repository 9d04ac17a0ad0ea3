package com.prinono.updentalpro.util;

import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.pojo.entity.Order;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 牙位转换, 库内牙位为 FDI; ifGenre 3 = 通用记录法(1-32), 4 = Palmer 记录法(UR1)
 */
public class IdentityTrans {

    /**
     * FDI 转通用记录法, 非恒牙原样返回
     */
    public static int fileNumberTrans2(int fdi) {
        int quadrant = fdi / 10;
        int position = fdi % 10;
        if (position < 1 || position > 8) {
            return fdi;
        }
        switch (quadrant) {
            case 1:
                return 9 - position;
            case 2:
                return 8 + position;
            case 3:
                return 25 - position;
            case 4:
                return 24 + position;
            default:
                return fdi;
        }
    }

    /**
     * FDI 转 Palmer 记录法, 非恒牙原样返回
     */
    public static String fileNum(int fdi) {
        int quadrant = fdi / 10;
        int position = fdi % 10;
        if (quadrant < 1 || quadrant > 4 || position < 1 || position > 8) {
            return String.valueOf(fdi);
        }
        return new String[]{"UR", "UL", "LL", "LR"}[quadrant - 1] + position;
    }

    /**
     * 按订单牙位记录法转换, 桥体等多个牙位(逗号分隔)逐个转换
     */
    public static String convertTooth(String number, Integer ifGenre) {
        if (!Objects.equals(ifGenre, GenreEnum.UNN.code) && !Objects.equals(ifGenre, GenreEnum.NUM.code)) {
            return number;
        }
        return Arrays.stream(number.split(",")).map(String::trim).map(Integer::parseInt)
                .map(n -> GenreEnum.UNN.code.equals(ifGenre) ? String.valueOf(fileNumberTrans2(n)) : fileNum(n))
                .collect(Collectors.joining(","));
    }

    public static String fileNumberTrans(Integer number, Order order) {
        return convertTooth(String.valueOf(number), order.getIfGenre());
    }

    /**
     * 多个牙位(逗号分隔)整理为 FDI 列表
     */
    public static String fileNumbersTrans(String numbers) {
        return Arrays.stream(numbers.split(",")).map(String::trim).collect(Collectors.joining(","));
    }
}
