/*
 * Wraps the single DH_SENT_ZIP output type. values() returns a one-item list built through
 * dhSentZip(), and codes() maps it to that constant's code.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface DhSentResult {

    default ScanResultEnum dhSentZip(){
        return ScanResultEnum.DH_SENT_ZIP;
    }

    default List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(dhSentZip());
        return list;
    }

    default List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
