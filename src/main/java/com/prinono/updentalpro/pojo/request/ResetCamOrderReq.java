package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.RegistryDto;
import lombok.Data;

import java.util.List;

/**
 * 重新生产加工订单请求对象
 */
@Data
public class ResetCamOrderReq {
    /**
     * 订单id
     * */
    private Long orderId;

    /**
     * 重建工作区类型
     */
    private String workspace;

    /**
     * 调整后的注册表数据
     */
    private List<RegistryDto> registrList;

    /**
     * 操作人员终端ip
     * */
    private String ip;

    /**
     * 重新生产加工订单使用的数控策略
     * */
    private String strategy;

    /**
     * 工装id
     * */
    private Long jigId;

    /**
     * 原加工订单id
     * */
    private Long oldAutoCamId;
}
