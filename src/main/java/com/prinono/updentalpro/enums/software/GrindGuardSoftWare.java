/*
 * Describes a software entry that produces grind-guard and Temp results. values() places
 * GrindGuardResult's three constants before Temp's, and codes() maps them to codes in place of the
 * base class's empty list.
 */
package com.prinono.updentalpro.enums.software;

import com.prinono.updentalpro.enums.software.sonresult.GrindGuardResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.enums.software.sonresult.TempResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述: 防磨牙垫软件结果
 */
public class GrindGuardSoftWare extends SoftWare {

    public GrindGuardSoftWare(Integer code, String localName) {
        super(code, localName);
    }

    public GrindGuardResult GrindGuard = new GrindGuardResult() {
    };
    public TempResult Temp = new TempResult() {
    };

    public List<ScanResultEnum> values() {
        List<ScanResultEnum> list = new ArrayList<>();
        // The entries contributed here are UP_GRIND_GUARD, LOW_GRIND_GUARD and RESULT_DATA, in
        // that order.
        list.addAll(GrindGuard.values());
        list.addAll(Temp.values());
        return list;
    }

    /**
     * 获取SoftWare的code值列表
     */
    @Override
    public List<Integer> codes() {
        return this.values().stream().map(t -> t.code).collect(Collectors.toList());
    }
}
