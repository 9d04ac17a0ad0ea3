/*
 * Request body for a CAM order, pairing one device ID with a list of model entries.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class AddGlassCamOrderReq {
    /**
     * 设备ID
     */
    private Long equipmentId;

    /**
     * 模型
     */
    private List<CamModelDataReq> camModelDataReqList;
}
