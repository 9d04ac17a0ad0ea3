package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * @Description 自动CAM请求
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class StartPartialRoundAutoCamReq extends StartCamDto {

    /**
     * 块id
     */
    private Long blankId;

    /**
     * 模型id
     */
    private List<Long> modelIds;

    /**
     * 机床id
     */
    private Long machineId;

    /**
     * 料仓
     */
    private Integer silo;

    /**
     * 旧的自动CAM id，其访问方法覆盖父类
     */
    private Long oldAutoCamId;

}
