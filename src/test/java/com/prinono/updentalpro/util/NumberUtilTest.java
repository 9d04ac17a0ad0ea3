package com.prinono.updentalpro.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * 排版放大系数四舍五入; 咬合矩阵(行优先 4x4)转为列优先传给转换库
 */
class NumberUtilTest {

    @Test
    void halfUpKeepsScale() {
        assertEquals("1.2346", NumberUtil.halfUp(new BigDecimal("1.23455"), 4));
        assertEquals("1.2000", NumberUtil.halfUp(new BigDecimal("1.2"), 4));
        assertEquals("3", NumberUtil.halfUp(new BigDecimal("2.5"), 0));
        assertNull(NumberUtil.halfUp(null, 4));
    }

    @Test
    void matrixIsTransposed() {
        double[] unit = MatrixUtil.toPrimitiveTranspose(MatrixUtil.getUnitMatrix());
        assertArrayEquals(new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, unit);

        // 平移放在第 4 列, 转置后位于 12..14
        double[] moved = MatrixUtil.toPrimitiveTranspose(MatrixUtil.toDoubleList(Arrays.asList(
                BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal("5.5"),
                BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ZERO, new BigDecimal("-2"),
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE, new BigDecimal("3"),
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE)));
        assertEquals(5.5, moved[12]);
        assertEquals(-2, moved[13]);
        assertEquals(3, moved[14]);
        assertEquals(0, moved[3]);
    }
}
