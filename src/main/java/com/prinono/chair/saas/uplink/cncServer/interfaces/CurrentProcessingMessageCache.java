/*
 * Per-machine cache of the current processing NC and the previous run status, each with a getter
 * and a delete. The run status comes back as Object, so callers must cast it.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ProcessionInformationDto;

/**
 * 当前加工信息
 */
public interface CurrentProcessingMessageCache {
    ProcessionInformationDto getCurrentProcessNc(Long equipmentId);
    void deleteCurrentProcessNc(Long equipmentId);

    /**
     * 获取机器上次额运行状态
     * @param equipmentId
     * @return
     */
    Object getEquipmentRunStatus(Long equipmentId);

    void deleteEquipmentRunStatus(Long equipmentId);
}
