/*
 * Does sizing arithmetic for round blanks: it picks heights from a fixed list, rounds a scaled
 * model height onto it, derives length and width specifications, and computes areas. These are
 * relative to a circle of radius 47, and for a milling region with a safety margin.
 */
package com.prinono.updentalpro.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class BlankUtil {

    /**
     * Built from the double Math.PI, so it carries that double's binary value, about
     * 3.141592653589793.
     */
    private static final BigDecimal PI = new BigDecimal(Math.PI);

    /**
     * 获取圆形毛坯的可选高度
     */
    public static int[] roundHeights() {
        return new int[]{10, 12, 14, 16, 18, 20, 22, 25, 30, 35};
    }

    public static int[] roundHighers(int height) {
        List<Integer> list = new ArrayList<>();
        for (int i : roundHeights()) {
            // Strictly greater: height 20 gives [22, 25, 30, 35], and height 35 gives an empty
            // array.
            if (i > height) {
                list.add(i);
            }
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) result[i] = list.get(i);
        return result;
    }

    public static int[] roundHighersInclude(int height) {
        List<Integer> list = new ArrayList<>();
        for (int i : roundHeights()) {
            // Inclusive: height 20 gives [20, 22, 25, 30, 35].
            if (i >= height) {
                list.add(i);
            }
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) result[i] = list.get(i);
        return result;
    }

    /**
     * 模型高度乘比例后要与毛坯高度取值范围匹配
     *
     * @param modelHeight 模型高度
     * @param scale       比例
     * @return 返回数值
     */
    public static BigDecimal matchRoundHeight(BigDecimal modelHeight, BigDecimal scale) {
        if (Objects.isNull(modelHeight)) {
            return new BigDecimal(0);
        }
        // Heights of 10 or less keep this default of 10. For example 6.05 × 2 = 12.1 rounds up to
        // 13, which is raised to 14 when judgeEvenNumber returns false. Heights 23 to 25 map to
        // 25, and anything above 25 maps to 30.
        int camHeight = 10;
        //乘比例向上取整
        int height = modelHeight.multiply(scale).setScale(0, RoundingMode.UP).intValue();
        //10-22之间(取向上最近的偶数)
        if (height <= 22 && height > 10) {
            camHeight = height;
            if (!DataUtils.judgeEvenNumber(height)) {
                camHeight = height + 1;
            }
            //22-25之间(取25)
        } else if (height <= 25 && height > 22) {
            camHeight = 25;
            //25以上（取30）
        } else if (height > 25) {
            camHeight = 30;
        }
        return new BigDecimal(camHeight);
    }


    public static BigDecimal[] calcSafeLengthAndWidth(BigDecimal length, BigDecimal width) {
        //铣刀安全长度和安全宽度
        //先找长宽的最大值
        Set<BigDecimal> heights = new HashSet<>();
        heights.add(length);
        heights.add(width);
        // 规格
        BigDecimal widthSpecification = heights.stream().max(BigDecimal::compareTo).orElse(null);
        // Length is the larger side plus 1.1 + 3.4 + 0.2 = 4.7: for length 40 and width 35 the
        // result is [44.7, 40].
        BigDecimal lengthSpecification = widthSpecification.
                add(new BigDecimal("1.1")).
                add(new BigDecimal("3.4")).
                add(new BigDecimal("0.2"));
        return new BigDecimal[]{lengthSpecification, widthSpecification};
    }

    public static BigDecimal roundArea(){
        BigDecimal r = new BigDecimal("47");
        // 47 × 47 × π = 2209π, about 6939.78.
        return r.multiply(r).multiply(PI);
    }

    public static BigDecimal perAreaInRound(BigDecimal modelArea){
        // A model area of 693.98 gives about 0.1, rounded half-up to 10 decimals.
        return modelArea.divide(roundArea(),10,RoundingMode.HALF_UP);
    }

    /**
     * 获取铣削区域面积
     * 多边形的面积 + 边界×安全空间 + 以安全空间为半径的圆的面积
     *
     * @param roiArea 多边形的面积
     * @param roiPerimeter 边界长度
     * @param safeSpace 安全空间
     * @param imgRatioInt 缩放比例
     * @return 返回面积 精度 保留10位
     */

    public static BigDecimal calculateMillArea(BigDecimal roiArea, BigDecimal roiPerimeter,
                                        BigDecimal safeSpace, BigDecimal imgRatioInt){
        // Area is scaled by the ratio squared and perimeter by the ratio, but safeSpace is not:
        // area 100, perimeter 40, safeSpace 1, ratio 2 give 400 + 80 + π ≈ 483.1415926536.
        BigDecimal mulImgRatioInt = roiArea.multiply(imgRatioInt).multiply(imgRatioInt);
        roiPerimeter = roiPerimeter.multiply(imgRatioInt);
        BigDecimal areaSpace = roiPerimeter.multiply(safeSpace)
                .add(PI.multiply(safeSpace).multiply(safeSpace));
        BigDecimal retVal = mulImgRatioInt.add(areaSpace);
        return retVal.setScale(10,RoundingMode.HALF_UP);
    }

    private BlankUtil(){}
}
