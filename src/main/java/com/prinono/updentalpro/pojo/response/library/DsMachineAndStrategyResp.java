/*
 * Response describing a machine: mode, silo and cut settings, attached files and last strategy,
 * with @Data accessors.
 */
package com.prinono.updentalpro.pojo.response.library;

import lombok.Data;

import java.util.List;

@Data
public class DsMachineAndStrategyResp {

    private Integer id;

    private String name;

    private String type;

    private Integer modeType;

    private String modeCode;

    private Boolean isBlankAuto;

    private Integer siloCount;

    private String version;

    private Integer cutType;

    private List<DsMachineAndStrategyFileResp> fileList;

    /**
     * Declared as Object, so callers must cast it to read typed fields.
     */
    private Object machineInfo;

    private DsMachineAndStrategyInfoResp lastStrategy;

}
