/*
 * Drives one machine's processing queue. reset, start and suspend return a Boolean result for the
 * command. The other methods report whether the machine has changed, pick the next online queue
 * entry, handle a rest for an equipment with or without the NoPush variant, and start a given NC.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.ResetReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.SuspendReq;

public interface CncServerOperation {

    /**
     * 加工队列 继续加工，重启加工
     * @param req
     * @return true 表示 指令成功； false 表示 指令失败
     */
    Boolean reset(ResetReq req);

    Boolean hasChanged(Long equipmentId);

    Boolean start(Long equipmentId);

    Boolean suspend(SuspendReq req);

    CncOnlineQueueDto getNextProcessQueue(Long equipmentId);

    void handleRest(EquipmentDto equipment);

    void handleRestNoPush(EquipmentDto equipment);

    void ncStart(Long equipmentId, Long ncId);
}
