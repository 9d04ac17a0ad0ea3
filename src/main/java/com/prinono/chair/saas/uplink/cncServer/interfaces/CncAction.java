package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.cnc.networkhandler.model.request.SocketBaseReq;

/**
 * 对 cnc 的操作
 */
public interface CncAction {

    /**
     * Each command targets one equipment by id and reports its result as a boxed Boolean.
     */
    Boolean resetAction(Long equipmentId);

    /**
     * Unlike CncServerOperation.start, this also names the NC to run.
     */
    Boolean start(Long equipmentId, Long ncId);

    Boolean suspend(Long equipmentId);

    /**
     * 通知cnc中心NC下载状态
     * @param equipmentId 设备ID
     * @param ncId NC ID
     * @return
     */
    Boolean ncDownloadStatus(Long equipmentId, Long ncId);

    SocketBaseReq buildSocketBaseReq(Long equipmentId);

    Boolean resetKnife(Long equipmentId);

    Boolean sprayWater(Long equipmentId);

    Boolean clear(Long equipmentId);

    Boolean calibration(Long equipmentId);

    Boolean makeZero(Long equipmentId);

    Boolean disassembly(Long equipmentId);

    Boolean loose(Long equipmentId);

    Boolean resetManipulator(Long equipmentId);

    /**
     * 清除加工码
     * @param equipmentId 加工设备id
     * @return Boolean
     */
    Boolean clearMillingCode(Long equipmentId);

    /**
     * 加油
     * @param oilType 油类型
     * @param oilAmount 油量
     */
    Boolean refueling(Long equipmentId, Integer oilType, Integer oilAmount);

    /**
     * calibrationType selects what is saved, unlike calibration, which takes only the equipment.
     */
    Boolean saveCalibration(Long equipmentId, Integer calibrationType);
}
