package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.response.OemResp;

/**
 * <p>
 * oem 表 服务类
 * </p>
 *
 */
public interface OemService {

    /**
     * 获取oem配置信息
     */
    OemResp getOemDetail();

    /**
     * 获取oem标识
     */
    String oemMark();

    /**
     * 是否为oem版本
     */
    Boolean isOem();
}
