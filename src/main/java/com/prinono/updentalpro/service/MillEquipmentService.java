/*
 * Declares equipment queries and selection: listing machines, resolving a type, choosing the
 * equipment or silo with the fewest tasks, and tracking current versus last connected CNC
 * machines. saveConnectedCnc, getLastConnectedCnc and clearLastConnectedCnc take no arguments, so
 * they work on state held by the implementation.
 */
package com.prinono.updentalpro.service;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentSiloDto;
import com.prinono.updentalpro.pojo.dto.CamEquipmentDto;
import com.prinono.updentalpro.pojo.dto.MinTaskEquipmentDto;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Tooth;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * <p>
 * 设备表 服务类
 * </p>
 *
 */
public interface MillEquipmentService {


    List<MillEquipment> list();

    List<MillEquipment> listByMaterialId(Long materialId, Long brandId);

    List<CamEquipmentDto> listForCam();

    Integer getEquipmentTypeById(Long equipmentId);
    /**
     * 查询最小任务数设备
     * @param equipmentType 设备类型
     * @param materialClassesId 材质类型
     * @return
     */
    MillEquipment getMinTaskEquipment(Long equipmentType, Long materialClassesId);

    /**
     * 查询最小任务数设备
     * @param equipmentType 设备类型
     * @param silos 料仓
     * @param components 牙位
     * @return
     */
    MinTaskEquipmentDto getMinTaskEquipment(Long equipmentType, List<EquipmentSiloDto> silos, List<Tooth> components);

    /**
     * 查询最小任务数设备
     * @return
     */
    MillEquipment getMinTaskEquipment(Integer type);

    Integer getMinTaskSilo(Long equipmentId);

    /**
     * Overload that also receives the silo list to choose among; both forms return the silo as an
     * Integer for one equipment id.
     */
    Integer getMinTaskSilo(Long equipmentId, List<EquipmentSiloDto> silos);





    List<String> getCurrentConnectedCnc();

    void saveConnectedCnc();

    List<String> getLastConnectedCnc();

    void clearLastConnectedCnc();

    /**
     * The LinkedHashMap return type keeps insertion order, so callers iterate silos in the order
     * the implementation inserted them.
     */
    LinkedHashMap<Integer,Long> allSiloMap(Long equipmentId);
}
