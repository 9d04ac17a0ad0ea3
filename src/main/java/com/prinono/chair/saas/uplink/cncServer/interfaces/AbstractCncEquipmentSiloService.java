/*
 * Implements loading (charge) and reclaiming of a CAM queue entry on a machine's silo. charge
 * refuses an entry already at status 1. It first reclaims any other unfinished entry that holds
 * the same silo code on that machine, then saves the new entry with status 1. reclaiming moves
 * status 0 or 1 to 2. For status 3 it detaches the CAM from the silo and queue, rebinds it to the
 * related system equipment and sets the reclaimer flag on the NCs of its blanks. All persistence
 * goes through the injected repositories.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.config.CncServerRuntimeException;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueFilterDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SysEquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.TradeCamDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Declared abstract, so getSiloList, removeBatchByEquipmentIds and saveBatch must come from a
 * subclass.
 */
@Service
public abstract class AbstractCncEquipmentSiloService implements CncEquipmentSiloService {
    @Autowired
    private CncQueueRepository cncQueueRepository;

    @Autowired
    private CamRepository camRepository;

    @Autowired
    private ExceptionCode exceptionCode;

    @Autowired
    private EquipmentDataRepository equipmentDataRepository;

    @Autowired
    private CncMsgPushService cncMsgPushService;

    @Autowired
    private CncNcRepository cncNcRepository;

    @Autowired
    private BlankRepository blankRepository;

    /**
     * Branches only on the entry's status. Any value other than 0 to 3 falls through and changes
     * nothing.
     */
    @Override
    public void reclaiming(CncCamQueueDto cncCamQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        // Status 2 is the value this method itself sets, so reclaiming the same entry twice is
        // rejected instead of repeated.
        if (2 == cncCamQueueDto.getStatus()) {
            throw new CncServerRuntimeException(exceptionCode.NotLoaded());
        } else if (1 == cncCamQueueDto.getStatus() || 0 == cncCamQueueDto.getStatus()) {
            cncCamQueueDto.setStatus(2);
            cncQueueRepository.updateOnlyOurCncCamQueueById(cncCamQueueDto);
        } else if (3 == cncCamQueueDto.getStatus()) {
            camRepository.clearSilo(cncCamQueueDto.getCamId());

            SysEquipmentDto sysEquipment = equipmentDataRepository.getRelativeSysEquipmentId(cncCamQueueDto.getEquipmentId());

            // 更新CAM 上机器id，机器名称
            TradeCamDto tradeCamDto = new TradeCamDto();
            tradeCamDto.setId(cncCamQueueDto.getCamId());
            // The CAM is rebound to the system equipment related to this machine, not to the
            // machine id itself. The lookup must return an equipment, or these calls throw
            // NullPointerException.
            tradeCamDto.setEquipmentId(sysEquipment.getId());
            tradeCamDto.setEquipmentName(sysEquipment.getName());
            camRepository.updateById(tradeCamDto);

            // 删除 queue
            cncQueueRepository.removeOnlyOurCamQueueByCamId(cncCamQueueDto.getCamId());

            // 更新加工中状态的blank 收回机
            Set<Long> blankIds = blankRepository.getIdsByCamId(cncCamQueueDto.getCamId());
            // All NCs linked to the CAM's blanks get the reclaimer flag set to true in one batch
            // call.
            cncNcRepository.updateBatchNcReclaimerByBlankIds(blankIds, true);

            // 设备类型为 3 时推送收料列表变动
            EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(cncCamQueueDto.getEquipmentId());
            // Only machines of equipment type 3 push a refresh of the waiting-to-reclaim list,
            // using the looked-up equipment id.
            if (equipment.getEquipmentType() == 3) {
                cncMsgPushService.wait_reclaim_list_change(equipment.getId());
            }
        }
    }

    /**
     * Order matters. The silo is freed before this entry is marked status 1, so an exception from
     * handlePreCamInSilo leaves the incoming entry unchanged.
     */
    @Override
    public void charge(CncCamQueueDto cncCamQueueDto, List<CncOnlineQueueDto> onlineQueueDtos) {
        if (1 == cncCamQueueDto.getStatus()) {
            throw new CncServerRuntimeException(exceptionCode.Loaded());
        }
        // 卸掉已上料的
        handlePreCamInSilo(cncCamQueueDto);

        // The silo code that handlePreCamInSilo may have defaulted to 1 is passed to the update
        // together with the new status.
        cncCamQueueDto.setStatus(1);
        cncQueueRepository.updateOnlyOurCncCamQueueById(cncCamQueueDto);
    }


    /**
     * 处理料仓新 CAM 来之前，已经在料仓上的 CAM，这里的操作主要是将当前料仓的 cam 回收，避免出现两个及以上的cam数据
     *
     * @param cncCamQueueDto
     */
    private void handlePreCamInSilo(CncCamQueueDto cncCamQueueDto) {
        // May include the incoming entry itself if it is already queued on this machine. The
        // filter below skips it by CAM id.
        List<CncCamQueueDto> camQueueDtos = cncQueueRepository.listCamQueuesByEquipmentId(cncCamQueueDto.getEquipmentId());
        EquipmentDetailResp equipment = equipmentDataRepository.getEquipmentById(cncCamQueueDto.getEquipmentId());
        // On machines other than type 3, a missing silo code on either side counts as silo 1.
        // Example: incoming CAM A with no silo code and queued CAM B at status 1 with no silo code
        // both become 1, so B is reclaimed before A is loaded.
        if (equipment.getEquipmentType() != 3) {
            // 上料没有选择 siloCode 默认为1
            if (ObjectUtils.isEmpty(cncCamQueueDto.getSiloCode())) {
                cncCamQueueDto.setSiloCode(1);
            }
            camQueueDtos.forEach(e -> {
                if (ObjectUtils.isEmpty(e.getSiloCode())) {
                    e.setSiloCode(1);
                }
            });
        }
        // 找到新来的 cam 指定的 siloCode，并且该cam没有回收，如果找到了就回收这个cam
        Optional<CncCamQueueDto> camQueueDtoOptional = camQueueDtos.stream()
                // 如果是同一个cam放过，正常情况下是找不到的，下面就是找还在料仓加工的cam 如果cam 加工结束了就不必回收
                .filter(e -> !e.getCamId().equals(cncCamQueueDto.getCamId()) && 2 != e.getStatus() &&
                        cncCamQueueDto.getSiloCode().equals(e.getSiloCode()))
                .findFirst();
        // No other unfinished CAM holds this silo code, so loading goes ahead without reclaiming.
        if (!camQueueDtoOptional.isPresent()) return;

        CncCamQueueDto camQueueDto = camQueueDtoOptional.get();
        // 如果该cam 已经完成，那么暂停队列标识还是0, 这里就不回收
        if (0 == camQueueDto.getStatus()) {
            // A match at status 0 blocks loading. The caller receives this exception, and nothing
            // has been written yet.
            throw new CncServerRuntimeException(exceptionCode.Current_silo_processing_in_progress());
        } else {
            // 根据 Cam Queue 找到当前加工机器，需要下达的队列
            CncOnlineQueueFilterDto filter = new CncOnlineQueueFilterDto();
            filter.setEquipmentId(camQueueDto.getEquipmentId());
            filter.setSiloCode(camQueueDto.getSiloCode());
            filter.setCamId(camQueueDto.getCamId());
            // Loads the online queue of the occupying CAM for its own machine and silo. The match
            // is never status 2: at status 1 it becomes 2, at status 3 it is cleared as in
            // reclaiming.
            List<CncOnlineQueueDto> onlineQueueDtos = cncQueueRepository.selectByCondition(filter);

            // Calls the public reclaiming, so a subclass override of it also applies here.
            reclaiming(camQueueDto, onlineQueueDtos);
        }
    }
}
