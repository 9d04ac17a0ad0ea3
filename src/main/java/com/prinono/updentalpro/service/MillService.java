/*
 * Declares milling operations: catalog and owned equipment queries, materials for a set of machine
 * types, creating, skipping and reworking processing tasks, converting an NC header from an
 * uploaded file, CAM queue handling per NC id, and saving or removing equipment with its jigs.
 */
package com.prinono.updentalpro.service;

import com.prinono.cnc.networkhandler.model.request.SaveEquipmentInfoReq;
import com.prinono.updentalpro.dataSync.entity.AutoSkipUnconfirm;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.dataSync.entity.SysMaterialDto;
import com.prinono.updentalpro.pojo.entity.MillEquipmentKnife;
import com.prinono.updentalpro.pojo.request.CreateProcessingReq;
import com.prinono.updentalpro.pojo.request.ReworkReq;
import com.prinono.updentalpro.pojo.request.SaveEquipmentReq;
import com.prinono.updentalpro.pojo.request.SaveInstallEquipmentReq;
import com.prinono.updentalpro.pojo.request.UpdateAndReturnReq;
import com.prinono.updentalpro.pojo.response.ConvertNCHeadResp;
import com.prinono.updentalpro.pojo.response.EquipmentNumResp;
import com.prinono.updentalpro.pojo.response.NcMillDataResp;
import com.prinono.updentalpro.pojo.response.NcSortNumResp;
import com.prinono.updentalpro.pojo.response.SearchEquipmentResp;
import com.prinono.updentalpro.pojo.response.SysEquipmentResp;

import java.util.List;
import java.util.Set;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 加工任务表 服务类
 * </p>
 *
 */
public interface MillService {

    List<SysEquipmentResp> getSysMillEquipments(String machineType);

    List<EquipmentNumResp> getOwnEquipmentNum();

    List<SysMaterialDto> getEquipmentAvailableMaterials(Set<Integer> millMachineTypeList);

    /**
     * BusinessRuntimeException appears in the throws clause, marking that a skip can fail with
     * that business error.
     */
    Boolean millingTaskSkip(Long id) throws BusinessRuntimeException;

    List<SearchEquipmentResp> searchEquipment();

    Integer createProcessing(CreateProcessingReq createProcessingReq);

    /**
     * Takes Spring Web's MultipartFile, so the file arrives as an uploaded part rather than a
     * path.
     */
    ConvertNCHeadResp convertNCHead(MultipartFile file);

    Boolean updateAndReturn(UpdateAndReturnReq updateAndReturnReq);

    AutoSkipUnconfirm queryAutoSkip(Long orderId);

    Boolean rework(ReworkReq reworkReq);

    List<NcMillDataResp> getNcMillData(Long orderId);

    List<NcSortNumResp> getBeforeNcNums(List<Long> ncIds);

    void handleCamQueueByNcId(Long ncId);

    /**
     * Second variant of handleCamQueueByNcId with the same Long NC id argument; callers pick one
     * explicitly.
     */
    void handleCamQueueByNcIdV2(Long ncId);

    List<MillEquipmentKnife> getMillEquipmentKnife(Long equipmentId);

    void removeEquipment(Long equipmentId);

    /**
     * Takes request objects from the CNC network handler package, unlike the other save methods
     * here.
     */
    void saveEquipment(List<SaveEquipmentInfoReq> reqs);

    void saveEquipmentAndJig(SaveEquipmentReq saveInstallEquipmentReq);

    /**
     * List form of saving equipment with jigs, but its items are SaveInstallEquipmentReq rather
     * than SaveEquipmentReq.
     */
    void saveEquipmentAndJigList(List<SaveInstallEquipmentReq> saveInstallEquipmentReq);
}
