/*
 * Describes a software entry whose outputs span the scan, NC, DhSent and CAD results. Each group
 * is kept as an anonymous instance of its interface. values() concatenates the groups, and codes()
 * maps them to codes for callers that work through the SoftWare type.
 */
package com.prinono.updentalpro.enums.software;

import com.prinono.updentalpro.enums.software.sonresult.CadResult;
import com.prinono.updentalpro.enums.software.sonresult.DhSentResult;
import com.prinono.updentalpro.enums.software.sonresult.NcResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述: 文件软件结果
 */
public class FileSoftWare extends SoftWare {

    public FileSoftWare(Integer code, String localName) {
        super(code, localName);
    }

    /**
     * The empty anonymous bodies are needed because an interface cannot be instantiated directly.
     * All behaviour comes from the default methods.
     */
    public NcResult NC = new NcResult() {};
    public ScanResult SCAN = new ScanResult() {};
    public DhSentResult DhSent = new DhSentResult() {};
    public CadResult CAD = new CadResult() {};

    /**
     * List order differs from field order: SCAN comes first, then NC, DhSent and CAD.
     */
    public List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.addAll(SCAN.values());
        list.addAll(NC.values());
        list.addAll(DhSent.values());
        list.addAll(CAD.values());
        return list;
    }

    /**
     * 获取SoftWare的code值列表
     */
    @Override
    public List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
