/*
 * Carries the parameters for starting a cam run; Lombok's @Data generates accessors, equals,
 * hashCode and toString, and StartAutoCamV3Req extends it.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.RegistryDto;
import lombok.Data;

import java.util.List;

/**
 * @Description 启动cam
 */
@Data
public class StartCamDto {

    /**
     * Like every field here it has no initializer, so it stays null until set.
     */
    private String workspace;


    /**
     * 批次注册列表
     */
    private List<RegistryDto> registrList;

    /**ip*/
    private String ip;



    /**
     * 策略
     */
    private String strategy;

    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 点位模板
     */
    private Long jigId;

    /**
     * 原计算id
     */
    private Long oldAutoCamId;
}
