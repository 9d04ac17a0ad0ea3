/*
 * Records milling workflow steps for orders processed on CNC equipment. Starting takes NC queue
 * ids, resolves them to orders through the newest blank history of each, and opens a MILLING step
 * for each distinct order. Ending closes the MILLING step for one order and stamps that order's
 * finish record with the current time.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.FlowRecordService;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.request.UpdateOrderFinishReq;
import com.prinono.updentalpro.repository.OrderFinishRepository;
import com.prinono.updentalpro.service.BlankHistoryService;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FlowRecordServiceImpl implements FlowRecordService {

    @Autowired
    private BlankHistoryService blankHistoryService;

    @Autowired
    private WorkFlowService workFlowService;

    @Autowired
    private OrderFinishRepository orderFinishRepository;

    @Override
    public void startMillingFlowRecord(List<Long> ncQueueIds, EquipmentDto equipment) {

        // An empty id list or an empty history lookup ends the call without starting any step.
        if (CollectionUtils.isEmpty(ncQueueIds)) return;

        List<BlankHistory> blankHistories = blankHistoryService.listNewestByNcIds(ncQueueIds);

        if (CollectionUtils.isEmpty(blankHistories)) return;

        // Nulls are dropped and the set removes duplicates. Three queue ids whose histories share
        // one order therefore start that order's milling only once.
        Set<Long> orderIds = blankHistories.stream().map(BlankHistory::getOrderId).filter(Objects::nonNull).collect(Collectors.toSet());

        orderIds.forEach((orderId) -> {
            workFlowService.startSoftWare(orderId,FlowRecordTypeEnum.MILLING);
        });

    }

    @Override
    public void endMillingSoftWare(Long orderId) {
        // The step is closed before the process time is written to the order's finish record.
        workFlowService.endSoftWare(orderId,FlowRecordTypeEnum.MILLING);
        orderFinishRepository.updateByOrderId(new UpdateOrderFinishReq()
                .setOrderId(orderId)
                .setProcessTime(DateUtil.getNowTime()));
    }
}
