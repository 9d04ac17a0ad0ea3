/*
 * Describes a software entry that produces NC and Temp results. values() puts NC's single constant
 * before Temp's, and codes() maps the joined list to codes, overriding the empty default in
 * SoftWare.
 */
package com.prinono.updentalpro.enums.software;

import com.prinono.updentalpro.enums.software.sonresult.NcResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.enums.software.sonresult.TempResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述:up数控软件结果
 */
public class UpCamSoftWare extends SoftWare {

    public UpCamSoftWare(Integer code, String localName) {
        super(code, localName);
    }

    public NcResult NC = new NcResult() {
    };
    public TempResult Temp = new TempResult() {
    };

    public List<ScanResultEnum> values() {
        List<ScanResultEnum> list = new ArrayList<>();
        list.addAll(NC.values());
        list.addAll(Temp.values());
        return list;
    }

    /**
     * 获取SoftWare的code值列表
     */
    @Override
    public List<Integer> codes() {
        // The first code is that of ScanResultEnum.NC, since NC.values() holds just that constant.
        return this.values().stream().map(t -> t.code).collect(Collectors.toList());
    }
}
