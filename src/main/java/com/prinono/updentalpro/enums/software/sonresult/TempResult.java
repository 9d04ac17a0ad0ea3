/*
 * Default methods describe one result kind, CACHE_FILE, which an implementer can replace by
 * overriding temp(); values() wraps it in a new one-element list and codes() maps it to [14].
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface TempResult {

    default ScanResultEnum temp() {
        return ScanResultEnum.CACHE_FILE;
    }

    default List<ScanResultEnum> values() {
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(temp());
        return list;
    }

    default List<Integer> codes() {
        return values().stream().map(item -> item.code).collect(Collectors.toList());
    }

}
