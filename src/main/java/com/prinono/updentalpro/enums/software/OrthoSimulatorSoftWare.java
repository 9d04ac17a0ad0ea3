/*
 * Describes a software entry that produces orthodontic-simulation and Temp results. values()
 * places OrthoSimulatorResult's twelve constants before Temp's, and codes() maps the joined list
 * to integer codes.
 */
package com.prinono.updentalpro.enums.software;

import com.prinono.updentalpro.enums.software.sonresult.OrthoSimulatorResult;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.enums.software.sonresult.TempResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述: 正畸模拟软件结果
 */
public class OrthoSimulatorSoftWare extends SoftWare {

    public OrthoSimulatorSoftWare(Integer code,String localName) {
        super(code,localName);
    }

    public OrthoSimulatorResult OrthoSimulator = new OrthoSimulatorResult() {
    };
    public TempResult Temp = new TempResult() {
    };

    public List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.addAll(OrthoSimulator.values());
        list.addAll(Temp.values());
        return list;
    }

    /**
     * 获取SoftWare的code值列表
     */
    @Override
    public List<Integer> codes(){
        // Because OrthoSimulatorResult contributes twelve entries, Temp's codes begin at index 12
        // of the returned list.
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
