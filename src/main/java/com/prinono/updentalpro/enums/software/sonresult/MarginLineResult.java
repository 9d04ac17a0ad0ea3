/*
 * Groups the margin-line output types, MARGIN_LINE and RESULT_DATA. values() gathers them through
 * the accessors, and codes() maps them to codes.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface MarginLineResult {

    /**
     * ScanResult.margin() returns this same constant.
     */
    default ScanResultEnum marginLine(){
        return ScanResultEnum.MARGIN_LINE;
    }

    default ScanResultEnum resultData(){
        return ScanResultEnum.RESULT_DATA;
    }

    default List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(marginLine());
        list.add(resultData());
        return list;
    }

    default List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
