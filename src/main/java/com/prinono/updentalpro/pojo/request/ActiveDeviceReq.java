package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 设备激活 请求参数
 */
@Data
public class ActiveDeviceReq {

    /**
     * custId
     **/
    private Long custId;

    /**
     * 机器类型(0->软件  1->打磨设备)
     **/
    private Integer type;

    /**
     * 机型分类(0->全部  1->模型  2->转子)
     **/
    private Integer category;

    /**
     * 机型
     **/
    private Integer deviceType;

    /**
     * 机型
     **/
    private Integer deviceCategory;

    /**
     * 是否硬件加密锁(1->是)
     **/
    private Integer isHardware;

    /**
     * cpu id
     **/
    private String cpuId;

    /**
     * token
     **/
    private String token;

    /**
     * 软件版本
     **/
    private String softVersion;

}
