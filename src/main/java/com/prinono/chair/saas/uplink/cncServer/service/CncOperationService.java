package com.prinono.chair.saas.uplink.cncServer.service;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDetailDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;

import java.util.List;
import java.util.Set;

/**
 * The single operate entry takes a finish type, which its doc lists as cancel, finish, run, fail,
 * manual_fail or execute_fail. Each specific queue operation below takes the same request and
 * device pair. This includes the no-device hand finish, which still accepts an EquipmentDto.
 */
public interface CncOperationService {

    /**
     * cancel删除|finish完成|run-启动|fail-失败|manual_fail-人工处理失败|execute_fail-执行失败
     * @param finishType finishReason
     * @param data operateData
     * @param equipmentDto equipmentDto
     */
    void operate(Integer finishType, UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 移除并恢复
     * @param data operateData
     */
    void removeCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 完成
     * @param data operateData
     */
    void finishCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 开始
     * @param data operateData
     */
    void startCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 失败
     * @param data operateData
     */
    void failCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 恢复
     * @param data operateData
     */
    void lineUpCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 暂停
     * @param data operateData
     */
    void pauseCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 手动完成
     * @param data operateData
     */
    void handFinishCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

    /**
     * 获取本次加工所有针对的styleUnitIds
     * @param cncQueue cncQueue
     * @param trades trades
     * @return styleUnitIds
     */
    Set<Long> getStyleUnitIdsByCncQueue(UpdateCncQueueReq cncQueue, List<TradeCamDetailDto> trades);


    /**
     * 无设备时手动完成
     * @param data operateData
     */
    void noDeviceHandFinishCncQueue(UpdateCncQueueReq data, EquipmentDto equipmentDto);

}
