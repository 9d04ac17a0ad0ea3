/*
 * Marks milling equipment offline when it has gone quiet, then puts its pending CNC queue work
 * back in line. Every 3 minutes, after a 10-second start delay, the check filters stale equipment
 * and saves the offline status in one batch. For each such machine it then resets status-0 queue
 * entries and their NC files before notifying listeners, and one list-change push closes the run.
 */
package com.prinono.updentalpro.task;

import com.alibaba.fastjson.JSON;
import com.prinono.chair.saas.uplink.cncServer.constants.CncCamQueueStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncMsgPushService;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncQueueRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.updentalpro.enums.EquipmentStatusEnum;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 定时任务：设备状态校验
 **/
@Component
public class EquipmentTask {

    private static final Logger log = LoggerFactory.getLogger(EquipmentTask.class);

    @Autowired
    private MillEquipmentRepository millEquipmentRepository;

    @Autowired
    private CncMsgPushService cncMsgPushService;

    @Autowired
    private CncQueueRepository cncQueueRepository;

    @Autowired
    private CamQueueRepository camQueueRepository;

    @Autowired
    private FileExtRepository fileExtRepository;

    /**
     * 校验设备状态 每3分钟执行一次
     */
    @Scheduled(initialDelay = 10000L, fixedDelay = 3 * 60 * 1000L)
    public void checkEquipmentStatus() {
        //当前时间和最后通信时间超过10分钟则标记为离线状态
        List<MillEquipment> equipmentList = millEquipmentRepository.getEquipmentList().stream()
                .filter(e -> (null == e.getModifyTime()
                        || System.currentTimeMillis() - e.getModifyTime() >= 10 * 60 * 1000L)
                        && !e.getEquipmentStatus().equals(EquipmentStatusEnum.OFFLINE.code))
                .collect(Collectors.toList());
        // Stale means modifyTime is null or at least 600000 ms behind now, and the status is not
        // already OFFLINE; for example, equipment last touched 9 minutes ago is kept, while
        // equipment last touched 10 minutes ago is marked.
        if (equipmentList.size() > 0) {
            log.info("查询到的需要置为离线的加工机为：{}", JSON.toJSONString(equipmentList));
        }
        // An empty selection returns before any write or push, so no equipment_list_change goes
        // out when nothing changed.
        if (CollectionUtils.isEmpty(equipmentList)) {
            return;
        }
        equipmentList.forEach(e -> e.setEquipmentStatus(EquipmentStatusEnum.OFFLINE.code));
        // Statuses are set on the in-memory entities first, then persisted together before any
        // queue handling.
        millEquipmentRepository.updateBatchByIds(equipmentList);
        for (MillEquipment millEquipment : equipmentList) {
            List<CncOnlineQueueDto> onlineQueue = cncQueueRepository.getOnlineQueue(millEquipment.getId());
            // Only queue entries with status 0 are reverted: the CAM queue row goes to INLINE and
            // each of its NC files goes back to NOT_STARTED.
            onlineQueue.stream().filter(cncOnlineQueueDto -> cncOnlineQueueDto.getStatus().equals(0)).forEach(cncOnlineQueueDto -> {
                camQueueRepository.updateById(new CamQueue().setId(String.valueOf(cncOnlineQueueDto.getId())).setCamQueueStatus(CncCamQueueStatusEnum.INLINE.getStatus()));
                cncOnlineQueueDto.getNcFileDtos().forEach(ncFileDto -> fileExtRepository.updateByFileId(new FileExt().setFileId(ncFileDto.getId()).setMillStatus(NCStatusEnum.NOT_STARTED.code)));
                // Sent once per reverted entry, so a machine with three status-0 entries triggers
                // three process-status pushes.
                cncMsgPushService.online_process_status_change(millEquipment.getId());
            });
        }
        log.info("将加工机：{}状态更新为离线", JSON.toJSONString(equipmentList));
        cncMsgPushService.equipment_list_change(null);
        log.info("向web端推送equipment_list_change消息");
    }

}
