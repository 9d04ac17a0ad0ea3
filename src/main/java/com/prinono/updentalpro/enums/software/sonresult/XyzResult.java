/*
 * Mirrors TempResult for XYZ: values() gives a new list holding XYZ and codes() gives [101]; a
 * class implementing both interfaces must override values() and codes(), whose defaults clash.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface XyzResult {

    default ScanResultEnum XYZ() {
        return ScanResultEnum.XYZ;
    }


    default List<ScanResultEnum> values() {
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(XYZ());
        return list;
    }

    default List<Integer> codes() {
        return values().stream().map(item -> item.code).collect(Collectors.toList());
    }
}
