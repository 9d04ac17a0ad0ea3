/*
 * Persists NC queue records: download status per blank, materials per NC id, single and batch
 * updates, lookups by NC, CAM or equipment ids, removal from an equipment, and the reclaimer flag
 * set by blank ids.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.entity.CncQueueNC;
import com.prinono.cnc.networkhandler.model.response.NcMaterial;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface CncNcRepository {
    void updateNcDownloadStatus(Long blankId, Integer status);

    /**
     * Returns one material list per Long key for the requested ids in a single call.
     */
    Map<Long, List<NcMaterial>> getNcMaterials(Collection<Long> ncIds);

    void updateNcById(CncQueueNC cncQueueNC);

    List<CncQueueNC> getNcListByncIds(Set<Long> ncIds);

    /**
     * Defaults to the plain getNcListByncIds lookup, so it returns the same list unless an
     * implementation overrides it.
     */
    default List<CncQueueNC> getNcListByOurNcIds(Set<Long> ncIds) {
        return getNcListByncIds(ncIds);
    }

    void removeNcListByNcIds(List<Long> ncIds, EquipmentDto equipment);

    List<CncQueueNC> getNcListByCamId(Long camId);

    List<CncQueueNC> getNcListByCamIds(Collection<Long> camIds);

    void updateBatchCncQueueNcById(List<CncQueueNC> cncQueueNcs);

    CncQueueNC getNCById(Long ncId);

    List<CncQueueNC> listByEquipmentIds(Collection<Long> equipmentIds);

    /**
     * reclaiming passes true here for the blanks of a CAM in status 3.
     */
    void updateBatchNcReclaimerByBlankIds(Set<Long> blankIds, boolean reclaimer);


}
