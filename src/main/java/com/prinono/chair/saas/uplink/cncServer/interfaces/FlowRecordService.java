/*
 * Contract for milling flow records on a machine.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;

import java.util.List;

public interface FlowRecordService {

    /**
     * The default body is empty, so implementers may ignore start calls.
     */
    default void startMillingFlowRecord(List<Long> ncQueueIds,EquipmentDto equipment){}

    /**
     * 结束该数控机床的所有开始的加工流程记录
     * @param equipmentId
     */
    void endMillingSoftWare(Long equipmentId);

}
