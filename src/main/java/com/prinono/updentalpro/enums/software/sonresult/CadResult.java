/*
 * Groups the four CAD output types. Each default accessor returns one ScanResultEnum constant,
 * values() collects them by calling the accessors, and codes() maps that list to integer codes.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface CadResult {

    default ScanResultEnum designModel(){
        return ScanResultEnum.DESIGN_MODEL;
    }

    default ScanResultEnum designIni(){
        return ScanResultEnum.DESIGN_INI;
    }

    default ScanResultEnum stlZip(){
        return ScanResultEnum.STL_ZIP;
    }

    default ScanResultEnum designExtend(){
        return ScanResultEnum.DESIGN_EXTEND;
    }

    /**
     * The order is design model, design ini, STL zip, design extend. An implementation that
     * overrides one accessor changes the matching entry here.
     */
    default List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(designModel());
        list.add(designIni());
        list.add(stlZip());
        list.add(designExtend());
        return list;
    }

    default List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
