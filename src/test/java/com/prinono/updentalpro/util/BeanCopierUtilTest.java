package com.prinono.updentalpro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

import org.junit.jupiter.api.Test;

/**
 * 列表拷贝: 顺序不变, 同名属性按目标类型转换, 目标可为链式 setter
 */
class BeanCopierUtilTest {

    @Data
    public static class Source {
        private Long id;
        private String number;
        private Integer repairType;
        private String extra;
    }

    @Data
    @Accessors(chain = true)
    public static class Target {
        private Long id;
        private String number;
        private Long repairType;
    }

    private static Source source(long id, String number, Integer repairType) {
        Source s = new Source();
        s.setId(id);
        s.setNumber(number);
        s.setRepairType(repairType);
        return s;
    }

    @Test
    void copyListKeepsOrderAndConvertsTypes() {
        List<Target> targets = BeanCopierUtil.copyList(Arrays.asList(source(2, "11,12", 0), source(1, "21", null)), Target.class);

        assertEquals(2, targets.size());
        assertEquals(Long.valueOf(2), targets.get(0).getId());
        assertEquals("11,12", targets.get(0).getNumber());
        assertEquals(Long.valueOf(0), targets.get(0).getRepairType());
        assertEquals("21", targets.get(1).getNumber());
        assertNull(targets.get(1).getRepairType());
    }

    @Test
    void nullsAreSafe() {
        assertTrue(BeanCopierUtil.copyList(null, Target.class).isEmpty());
        assertNull(BeanCopierUtil.copy(null, Target.class));
    }
}
