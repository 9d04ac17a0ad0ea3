package com.prinono.updentalpro.pojo.response.library;

import lombok.Data;

import java.io.Serializable;

/**
 * 机床夹具关联
 */
@Data
public class MachineJigConfigResp implements Serializable {
    private Integer id;
    private Integer machineId;
    private Integer jigId;
}
