/*
 * Adds blank and NC-file bookkeeping on top of the base CNC queue callbacks. Each overridden
 * callback first runs the inherited handling and then updates related records. On finish, the
 * blank tied to every NC id is marked as used. On start, the matching file records are flagged as
 * milled.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import com.alibaba.fastjson.JSON;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.service.CncOperationService;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.service.BlankService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Order
public class AbstractCncOperationServiceImpl extends AbstractCncOperationService {

    private static final Logger log = LoggerFactory.getLogger(AbstractCncOperationServiceImpl.class);

    @Autowired
    private BlankService blankService;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Override
    protected CncOperationService operationService() {
        // Hands the base class this same bean as its CncOperationService.
        return this;
    }


    /**
     * 当NC完成的回调,将对应坯片标记为已使用
     *
     * @param cncQueueReq 更新状态请求参数
     * @param equipment   当前加工机详情
     */
    @Override
    public void handFinishCncQueue(UpdateCncQueueReq cncQueueReq, EquipmentDto equipment) {
        // The inherited handling runs first; if it throws, no blank is marked as used.
        super.handFinishCncQueue(cncQueueReq, equipment);

        // 更新坯片使用状态
        cncQueueReq.getNcQueueIds().forEach(ncId -> blankService.updateChunkBlankUsableStatusByNcId(ncId, BlankUsageStatusEnum.USED));
    }


    /**
     * 当NC开始的回调,将对应nc文件标记为已加工
     *
     * @param cncQueue  更新状态请求参数
     * @param equipment 当前加工机详情
     */
    @Override
    public void startCncQueue(UpdateCncQueueReq cncQueue, EquipmentDto equipment) {
        super.startCncQueue(cncQueue, equipment);

        try {
            List<Long> ncQueueIds;
            // A null or empty id list returns early without a repository call; the NC queue ids
            // are passed on as file ids.
            if (CollectionUtils.isEmpty(ncQueueIds = cncQueue.getNcQueueIds())) return;
            fileExtRepository.updateHasMillBatchByFileIds(ncQueueIds, true);
        } catch (Exception e) {
            // Any failure is logged with the ids as JSON and swallowed, so the inherited start
            // handling that already ran stays in place.
            log.error("开始加工修改nc的是否加工状态报错,ncIds:{}", JSON.toJSONString(cncQueue.getNcQueueIds()), e);
        }

    }
}
