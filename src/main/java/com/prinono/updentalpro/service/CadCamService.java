/*
 * Declares the CAD/CAM data used when laying out crowns. It covers layout specifications,
 * equipment lists in two response forms and colours. It also pushes AI crown status and error
 * codes for an order, each returning an Integer, and provides an nc batch id.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import com.prinono.updentalpro.pojo.response.CadCamEmbResp;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.pojo.response.design.EquipmentsForCadCamRes;

import java.util.List;

public interface CadCamService {
    /**
     * 获取齿冠排版参数
     */
    public CadCamEmbResp getSpecificationsByGroupId();

    /**
     * 获取机械设备名称及ID
     */
    List<EquipmentsForCadCamRes> searchCamEquipment();

    List<SysStandardRes> getcolor();

    Integer pushAiCrownStatus(Long orderId, Integer status);

    Integer pushErrorMsg(Long orderId, Integer errorType);



    List<UpCamStrategyMachines> searchCamEquipmentV2();

    /**
     * Returns a Long nc batch id.
     */
    Long getNcBatchId();
}
