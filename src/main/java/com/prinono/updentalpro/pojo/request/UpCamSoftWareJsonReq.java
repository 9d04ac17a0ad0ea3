/*
 * Request parameters for starting CAM software, held as a Lombok bean whose chained setters return
 * the instance; each StartCamModel pairs a model id with its folder.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 启动cam软件的请求参数
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class UpCamSoftWareJsonReq {

    private Long id;

    private Long orderId;

    private List<StartCamModel> models;

    private Long equipmentId;

    private String camCacheUuid;

    private Integer startupType;

    private String strategy;

    private String workSpace;

    private Integer siloCode;


    /**
     * Nested entry type for models, with its own generated equals over modelId and modelFolder.
     */
    @Data
    @Accessors(chain = true)
    @EqualsAndHashCode
    public static class StartCamModel{

        private Long modelId;

        private String modelFolder;

    }

}
