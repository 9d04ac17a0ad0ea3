/*
 * Machine data access: lookups by serial, id, cnc mark or contract machining, plus updates of
 * totals, status, run status and the auto-change flag, and usage materials grouped by equipment
 * type. The silo service relies on getEquipmentById for the equipment type and on
 * getRelativeSysEquipmentId for the id and name written onto a reclaimed CAM.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentUsageMaterialDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.SysEquipmentDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.req.UpdateCncQueueReq;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentDetailResp;
import com.prinono.chair.saas.uplink.cncServer.pojo.resp.EquipmentResp;
import com.prinono.cnc.networkhandler.model.request.RunningStatusReq;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备服务
 */
public interface EquipmentDataRepository {

    /**
     * 获取设备根据序列号
     * @param serial Serial
     * @return EquipmentDto
     */
    EquipmentDto getEquipmentBySerial(String serial);

    List<EquipmentResp> getEquipmentList();

    EquipmentDetailResp getEquipmentById(Long equipmentId);

    /**
     * Returns null unless an implementation overrides it, so callers must handle null.
     */
    default EquipmentDto getOneEquipmentById(Long equipmentId) {
        return null;
    }

    /**
     * Overloaded by argument type with the next method. A bare null argument is ambiguous and
     * needs a cast.
     */
    Boolean updateById(EquipmentDetailResp equipmentDetailResp);

    Boolean updateById(EquipmentDto equipmentDto);

    SysEquipmentDto getRelativeSysEquipmentId(Long equipmentId);

    void addProcessTimeTotal(UpdateCncQueueReq req, EquipmentDto equipment, Long ncId);

    List<EquipmentDto> listEquipmentByCncMark(String cncMark);
    void save(EquipmentDto equipmentDto);

    /**
     * 更新当前机器运行总时间
     * @param equipmentId
     * @param time
     */
    void updateRunTimeTotal(Long equipmentId, Integer time);

    /**
     * Takes a primitive int status, so unlike the boxed ids it can never be null.
     */
    void updateEquipmentStatus(Long id, int status);

    void updateRunStatus(Long equipmentId, RunningStatusReq runningStatusReq);

    /**
     * 修改自动换装状态
     * @param equipmentId
     * @param autoChange
     */
    void updateAutoChange(Long equipmentId, Boolean autoChange);

    List<EquipmentDto> getSysEquipments();

    /**
     * Takes a set of Integer equipment types and returns material lists grouped under Integer
     * keys.
     */
    Map<Integer, List<EquipmentUsageMaterialDto>> getUsageMaterialsForyEquipmentType(Set<Integer> equipmentTypes);

    List<EquipmentDto> selectAllNullContractMachining();

    /**
     * 获取加工类型的机器
     * @return
     */
    Long selectEquipmentContractMachiningDeviceId();
}
