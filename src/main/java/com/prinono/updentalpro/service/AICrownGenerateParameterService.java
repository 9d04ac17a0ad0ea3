/*
 * Declares reading and storing AI crown shaping parameters. getSys returns the system-wide
 * settings, getByOrderId returns an order's custom settings in the same response type, and save
 * persists a parameter entity.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.AICrownGenerateParameter;
import com.prinono.updentalpro.pojo.response.SysAICrownGenerateParameterResp;

public interface AICrownGenerateParameterService {

    /**
     * 获取系统设置的AI塑形参数
     * @return
     */
    public SysAICrownGenerateParameterResp getSys();

    /**
     * 根据订单id获取订单的自定义参数
     * @param orderId
     * @return
     */
    SysAICrownGenerateParameterResp getByOrderId(Long orderId);

    void save(AICrownGenerateParameter aiCrownGenerateParameter);
}
