/*
 * Groups the grind-guard output types: the up and low guards plus RESULT_DATA. Each default
 * accessor returns one constant, values() collects them in that order, and codes() maps them to
 * codes.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface GrindGuardResult {

    default ScanResultEnum upGrindGuard(){
        return ScanResultEnum.UP_GRIND_GUARD;
    }

    default ScanResultEnum lowGrindGuard(){
        return ScanResultEnum.LOW_GRIND_GUARD;
    }

    /**
     * RESULT_DATA is also listed by MarginLineResult and OrthoSimulatorResult.
     */
    default ScanResultEnum resultData(){
        return ScanResultEnum.RESULT_DATA;
    }

    default List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(upGrindGuard());
        list.add(lowGrindGuard());
        list.add(resultData());
        return list;
    }

    default List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
