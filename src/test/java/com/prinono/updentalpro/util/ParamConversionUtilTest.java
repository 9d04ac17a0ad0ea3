package com.prinono.updentalpro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * 启动扫描仪时订单参数到扫描软件参数的转换
 */
class ParamConversionUtilTest {

    @Test
    void scannerParametersFollowTheSoftwareCodes() {
        // 材料来源: 1蜡型->0, 2模型->1, 3蓝模->2, 未知->0
        assertEquals(1, ParamConversionUtil.getSourceType(2));
        assertEquals(2, ParamConversionUtil.getSourceType(3));
        assertEquals(0, ParamConversionUtil.getSourceType(9));
        // 对颌: 2 与 6 都是对颌, 11 混凝土模型
        assertEquals(1, ParamConversionUtil.getHasopposite(2));
        assertEquals(1, ParamConversionUtil.getHasopposite(6));
        assertEquals(9, ParamConversionUtil.getHasopposite(11));
        assertEquals(1, ParamConversionUtil.getDentureType(2));
    }
}
