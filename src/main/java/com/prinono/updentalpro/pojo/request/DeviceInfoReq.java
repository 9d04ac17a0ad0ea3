package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 设备使用信息
 */
@Data
@Accessors(chain = true)
public class DeviceInfoReq {

    private String cpuId;

    /**
     * 使用次数
     */
    private Integer usedNum;

    private Integer type;
}
