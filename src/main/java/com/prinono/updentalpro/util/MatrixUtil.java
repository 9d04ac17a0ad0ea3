package com.prinono.updentalpro.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 4x4 变换矩阵, 按行展开为 16 个数
 */
public class MatrixUtil {

    public static List<Double> getUnitMatrix() {
        return Arrays.asList(1d, 0d, 0d, 0d, 0d, 1d, 0d, 0d, 0d, 0d, 1d, 0d, 0d, 0d, 0d, 1d);
    }

    public static List<Double> toDoubleList(List<?> matrix) {
        List<Double> result = new ArrayList<>(matrix.size());
        for (Object value : matrix) {
            result.add(value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value)));
        }
        return result;
    }

    /**
     * 行优先转为列优先的数组
     */
    public static double[] toPrimitiveTranspose(List<Double> matrix) {
        int n = (int) Math.round(Math.sqrt(matrix.size()));
        double[] result = new double[n * n];
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                result[col * n + row] = matrix.get(row * n + col);
            }
        }
        return result;
    }
}
