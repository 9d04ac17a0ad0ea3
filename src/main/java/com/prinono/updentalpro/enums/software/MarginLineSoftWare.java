/*
 * Describes a software entry that produces margin-line and Temp results. values() joins
 * MarginLineResult's two constants with Temp's, and codes() maps the result to integer codes.
 */
package com.prinono.updentalpro.enums.software;

import com.prinono.updentalpro.enums.software.sonresult.MarginLineResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.enums.software.sonresult.TempResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述: 边缘线软件结果
 */
public class MarginLineSoftWare extends SoftWare {

    public MarginLineSoftWare(Integer code, String localName) {
        super(code, localName);
    }

    public MarginLineResult MarginLine = new MarginLineResult() {
    };
    public TempResult Temp = new TempResult() {
    };

    public List<ScanResultEnum> values() {
        List<ScanResultEnum> list = new ArrayList<>();
        list.addAll(MarginLine.values());
        list.addAll(Temp.values());
        // The returned ArrayList is a new copy of the joined list. Its first two entries are
        // MARGIN_LINE and then RESULT_DATA.
        return new ArrayList<ScanResultEnum>(list);
    }

    /**
     * 获取SoftWare的code值列表
     */
    @Override
    public List<Integer> codes() {
        return this.values().stream().map(t -> t.code).collect(Collectors.toList());
    }
}
