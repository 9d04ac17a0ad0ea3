/*
 * Describes a software entry whose outputs are the scan and XYZ result groups. values() lists the
 * scan constants first and then XYZ's, and codes() maps that list to codes for callers using the
 * SoftWare type.
 */
package com.prinono.updentalpro.enums.software;

import com.prinono.updentalpro.enums.software.sonresult.ScanResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.enums.software.sonresult.XyzResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述: 模型修复软件结果
 */
public class ModelRepairSoftWare extends SoftWare {

    public ModelRepairSoftWare(Integer code,String localName) {
        super(code,localName);
    }

    public ScanResult SCAN = new ScanResult() {
    };
    public XyzResult XYZ = new XyzResult() {
    };

    public List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        // ScanResult.values() supplies 29 entries, so XYZ's constants start at index 29 of the
        // list.
        list.addAll(SCAN.values());
        list.addAll(XYZ.values());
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
