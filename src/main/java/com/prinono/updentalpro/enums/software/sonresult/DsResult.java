/*
 * Wraps the single THREE_D output type. values() returns a one-item list built through threeD(),
 * and codes() maps it to that constant's code.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface DsResult {

    default ScanResultEnum threeD(){
        return ScanResultEnum.THREE_D;
    }

    default List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(threeD());
        return list;
    }

    default List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
