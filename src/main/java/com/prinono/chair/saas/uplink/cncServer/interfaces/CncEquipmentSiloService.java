/*
 * Service contract for machine silos: loading and reclaiming a CAM queue entry, listing a
 * machine's silos, and batch removal and saving of silo rows. AbstractCncEquipmentSiloService
 * supplies charge and reclaiming, which both take the entry plus an online queue list. It leaves
 * the other three methods to subclasses.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncCamQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.CncOnlineQueueDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentSiloDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SiloDto;

import java.util.Collection;
import java.util.List;

/**
 * 统一机器料仓服务
 */
public interface CncEquipmentSiloService {
    /**
     * 回收这个焊片，并且更新新来的cam 对应的机器
     * @param cncCamQueueDto
     * @param onlineQueueDtos
     */
    void reclaiming(CncCamQueueDto cncCamQueueDto, List<CncOnlineQueueDto> onlineQueueDtos);

    void charge(CncCamQueueDto cncCamQueueDto, List<CncOnlineQueueDto> onlineQueueDtos);

    /**
     * 给Manger 端数据源
     * @param equipmentId
     * @return
     */
    List<EquipmentSiloDto> getSiloList(Long equipmentId);

    void removeBatchByEquipmentIds(Collection<Long> equipmentIds);

    void saveBatch(List<SiloDto> silos);
}
