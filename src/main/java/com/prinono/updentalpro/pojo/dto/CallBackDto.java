/*
 * Holds the data sent back for an order: the temporary software file, host, design or production
 * stage, design model files, callback conditions, CAM entity and software version.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.entity.Cam;
import lombok.Data;

import java.util.List;

@Data
public class CallBackDto {

    /**
     * 订单Id
     */
    private Long orderId;
    /**
     * 软件临时文件Id
     */
    private Long softWareTempFileId;

    /**
     * 主机
     */
    private String host;

    /**
     * 设计阶段 true 设计阶段，false 做单阶段
     */
    private Boolean forDesign;

    /**
     * 设计文件数组
     */
    private List<ModelFileDto> modelList;

    /**
     * 回调条件
     */
    private CallBack callBack;

    /**
     * CAM
     */
    private Cam cam;

    /**
     * 软件版本号
     */
    private String softVersion;
}
