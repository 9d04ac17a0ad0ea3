/*
 * Describes a software entry whose outputs are the NC, CAD and Temp result groups. Each group is
 * an anonymous instance of its interface, so the interface's default methods supply the constants.
 * values() joins the groups' lists in that order, and codes() turns the joined list into integer
 * codes.
 */
package com.prinono.updentalpro.enums.software;

import com.prinono.updentalpro.enums.software.sonresult.CadResult;
import com.prinono.updentalpro.enums.software.sonresult.NcResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.enums.software.sonresult.TempResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述: 综合软件结果
 */
public class CadCamSoftWare extends SoftWare {

    public CadCamSoftWare(Integer code, String localName) {
        super(code, localName);
    }

    public NcResult NC = new NcResult() {
    };
    public CadResult CAD = new CadResult() {
    };
    public TempResult Temp = new TempResult() {
    };

    /**
     * The order is NC, then CAD, then Temp. Entries that occur in more than one group are not
     * merged, so they would appear once per group.
     */
    public List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.addAll(NC.values());
        list.addAll(CAD.values());
        list.addAll(Temp.values());
        return list;
    }

    @Override
    public List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
