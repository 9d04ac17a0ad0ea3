/*
 * Keeps a per-equipment CAM processing queue through CamQueueRepository and counts a CAM's NC
 * files that are in progress. addCamQueue gets the next sort slot from getMaxCamSort and inserts
 * an UNFILLED entry only when the camId and equipmentId pair is not already queued. If that pair
 * is already queued as COMPLETED, it is set back to LOADED. In every case with an equipment id, it
 * then pushes a web status-change message and calls hasChanged on the CNC server operation. Most
 * other methods pass straight to the repository, with guards for empty collections.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.prinono.chair.saas.uplink.cncServer.constants.CncMsgPushEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.CncServerOperation;
import com.prinono.updentalpro.dataSync.entity.CamNcFile;
import com.prinono.updentalpro.enums.CamQueueStatusEnum;
import com.prinono.updentalpro.enums.NCStatusEnum;
import com.prinono.updentalpro.pojo.dto.CamQueueDto;
import com.prinono.updentalpro.pojo.dto.NcFileDto;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.CamQueue;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.CamQueueRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.service.CamQueueService;
import com.prinono.updentalpro.service.SockPushForWebService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class CamQueueServiceImpl implements CamQueueService {

    @Autowired
    private CamQueueRepository camQueueRepository;


    @Autowired
    private SockPushForWebService sockPushForWebService;


    @Autowired
    private BlankHistoryRepository blankHistoryRepository;

    @Resource
    private CncServerOperation cncServerOperation;

    @Autowired
    private FileExtRepository fileExtRepository;

    @Override
    public Boolean addCamQueue(CamQueueDto camQueueDto) {
        // A null or empty equipment id returns false before any lookup, save or notification.
        if (ObjectUtils.isEmpty(camQueueDto.getEquipmentId())){
            return false;
        }
        // 查找最大的sort
        Long maxSort = getMaxCamSort(camQueueDto.getEquipmentId());
        // The copy and the sort value are built on every call, but they are only persisted when no
        // entry exists for this camId and equipmentId.
        CamQueue camQueue = BeanCopierUtil.copy(camQueueDto, CamQueue.class);
        camQueue.setCamQueueStatus(CamQueueStatusEnum.UNFILLED.code);
        camQueue.setSort(maxSort.intValue());
        // 查找是否已经在队列中
        CamQueue judge = camQueueRepository.lambdaQuery().eq(CamQueue::getCamId, camQueueDto.getCamId()).eq(CamQueue::getEquipmentId, camQueueDto.getEquipmentId()).one();
        // 不在队列中则放入队列
        if (judge == null){
            camQueueRepository.save(camQueue);
        }else {
            // 在队列中且已加工完成,重新置为已加载
            if (judge.getCamQueueStatus() == CamQueueStatusEnum.COMPLETED.code){
                judge.setCamQueueStatus(CamQueueStatusEnum.LOADED.code);
                camQueueRepository.updateById(judge);
            }
        }
        //通知队列改变
        sockPushForWebService.webPushWithEquipment(CncMsgPushEnum.ONLINE_PROCESS_STATUS_CHANGE, camQueueDto.getEquipmentId());
        cncServerOperation.hasChanged(camQueueDto.getEquipmentId());
        return true;
    }

    @Override
    public Long getMaxCamSort(Long equipmentId){
        // Loads every entry for the equipment sorted by sort in descending order and keeps the
        // first, which is the one with the highest sort.
        CamQueue camQueue = camQueueRepository.lambdaQuery()
                .eq(CamQueue::getEquipmentId,equipmentId)
                .orderByDesc(CamQueue::getSort)
                .list().stream()
                .findFirst()
                .orElse(null);
        // For example, if the highest existing sort is 7, this returns 8. An equipment with no
        // entries returns 1.
        return camQueue == null ? 1 : Long.valueOf(camQueue.getSort()) +1;
    }

    @Override
    public List<CamQueue> listByEquipmentId(Long equipmentId) {
        return camQueueRepository.listByEquipmentId(equipmentId);
    }

    @Override
    public List<CamQueue> listByCondition(CamQueue camQueue) {
        return camQueueRepository.listByCondition(camQueue);
    }


    @Override
    public void removeBatchByCamIds(Collection<Long> camIds) {
        // A null or empty collection returns without calling the repository.
        if (CollectionUtils.isEmpty(camIds))
            return;
        camQueueRepository.removeBatchByCamIds(camIds);
    }

    @Override
    public void updateById(CamQueue camQueue) {
        camQueueRepository.updateById(camQueue);
    }

    @Override
    public List<CamQueue> listByCamIds(Collection<Long> camIds) {
        // Returns an immutable empty list instead of querying when no ids are given.
        if (CollectionUtils.isEmpty(camIds)){
            return Collections.emptyList();
        }
        return camQueueRepository.listByCamIds(camIds);
    }

    @Override
    public void updateBatchById(List<CamQueue> camQueues) {
        camQueueRepository.updateBatchByIds(camQueues);
    }

    @Override
    public void saveBatch(List<CamQueue> camQueues) {
        camQueueRepository.saveBatch(camQueues);
    }

    @Override
    public CamQueue getOneByCamIdAndEquipmentId(Long camId, Long equipmentId) {
        return camQueueRepository.getOneByCamIdAndEquipmentId(camId, equipmentId);
    }


    @Override
    public Collection<CamQueue> list() {
        return camQueueRepository.list();
    }

    /**
     * 统计该CAM对应的NC文件中，加工状态属于自动排NC判定状态的数量
     * */
    @Override
    public int getInProgressNcCount(Long camId) {
        // Gathers the CAM's blank-history NC ids into a set, which drops duplicates and nulls.
        // Those files are loaded and filtered by millStatus. For example, ids 3, 3, null and 5
        // become {3, 5}, and if both files have a status in autoCamJudgeNcCounts the result is 2.
        List<BlankHistory> histories = blankHistoryRepository.getByCamId(camId);
        Set<Long> ncIds = histories.stream().map(BlankHistory::getNcId).filter(Objects::nonNull).collect(Collectors.toSet());
        List<FileExt> ncFiles = fileExtRepository.getByIds(ncIds);
        List<FileExt> f = ncFiles.stream()
                .filter(e -> NCStatusEnum.autoCamJudgeNcCounts().contains(e.getMillStatus()))
                .collect(Collectors.toList());
        return f.size();
    }

    @Override
    public List<CamQueue> selectBySiloCode(Integer siloCode) {
        return  camQueueRepository.lambdaQuery().eq(CamQueue::getSiloCode, siloCode).list();
    }

    private void saveNcFile(NcFileDto ncFileDto ) {
        CamNcFile ncFile = BeanCopierUtil.copy(ncFileDto, CamNcFile.class);
    }
}
