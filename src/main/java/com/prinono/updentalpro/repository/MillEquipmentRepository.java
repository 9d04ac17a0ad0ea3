/*
 * Reads and updates milling equipment records. Most lookups keep only records whose isExisted flag
 * is true, and removal is a soft delete that clears that flag. Equipment comes from two sources:
 * customer equipment held in this collection, and system equipment fetched through
 * SysEquipmentMapper and copied into new MillEquipment objects. oneById picks the source by the
 * sign of the id, while ListByIds queries both sources with the same ids and merges the results.
 * The inherited no-argument list() is overridden so it also hides removed equipment.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.QueryWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dao.SysEquipmentMapper;
import com.prinono.updentalpro.enums.EquipmentStatusEnum;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.SysEquipment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * (Equipment)表服务实现
 */
@Service
public class MillEquipmentRepository extends ServiceImpl<MillEquipment> {

    /**
     * Supplies system equipment records, which are not stored in this collection, to oneById and
     * ListByIds.
     */
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    public List<MillEquipment> listBySysIds(Collection<Long> sysIds) {
        // A null or empty collection returns an immutable empty list without building a query, so
        // callers must not add to the result.
        if (CollectionUtils.isEmpty(sysIds)) {
            return Collections.emptyList();
        }
        QueryWrapper<MillEquipment> wrapper = new QueryWrapper<>();
        wrapper.in(MillEquipment::getSysId, sysIds).eq(MillEquipment::getIsExisted, Boolean.TRUE);
        return this.list(wrapper);
    }

    /**
     * 根据ID算获取设备
     */
    public MillEquipment oneById(Long id) {
        if (Objects.isNull(id)) {
            return null;
        }
        MillEquipment millEquipment = null;
        // A negative id is resolved through SysEquipmentMapper, while zero and positive ids go to
        // getById; for example, id -5 reads a system record and id 5 a customer record.
        if (id < 0) {
            //sys
            SysEquipment sysEquipment = sysEquipmentMapper.getSingleSysEquipmentById(id);
            if (Objects.isNull(sysEquipment)) {
                return null;
            }
            // Only id, name, equipment type and serial are copied; every other field of the new
            // object is left unset here.
            millEquipment = new MillEquipment();
            millEquipment.setId(sysEquipment.getId());
            millEquipment.setName(sysEquipment.getName());
            millEquipment.setEquipmentType(sysEquipment.getEquipmentType());
            millEquipment.setSerial(sysEquipment.getSerial());
        } else {
            //customer
            millEquipment = getById(id);
        }
        return millEquipment;
    }


    /**
     * @param ids ids
     * @return 客户端设备与系统设备
     */
    public List<MillEquipment> ListByIds(Collection<Long> ids) {
        // ids must not be null, since isEmpty is called on it directly; an empty collection
        // returns a new mutable list.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // 客户端设备是大于0
        List<MillEquipment> machines = lambdaQuery().in(MillEquipment::getId, ids).list();
        // 系统小于0
        List<SysEquipment> sysMachines = sysEquipmentMapper.listByIds(ids);
        // Each system record becomes a new MillEquipment with only id, name and equipment type set
        // (no serial, unlike oneById). The records are appended after the customer results, so
        // customer equipment comes first.
        for (SysEquipment sysMachine : sysMachines) {
            MillEquipment millEquipment = new MillEquipment();
            millEquipment.setId(sysMachine.getId());
            millEquipment.setName(sysMachine.getName());
            millEquipment.setEquipmentType(sysMachine.getEquipmentType());
            machines.add(millEquipment);
        }
        return machines;
    }

    public MillEquipment selectByHardwareCode(String hardwareCode) {
        return lambdaQuery().eq(MillEquipment::getHardwareCode, hardwareCode).eq(MillEquipment::getIsExisted, true).one();
    }

    /**
     * Same lookup as selectByHardwareCode but without the isExisted filter, so a soft-deleted
     * record can still be found.
     */
    public MillEquipment selectByHardwareCodeContainDelete(String hardwareCode) {
        return lambdaQuery().eq(MillEquipment::getHardwareCode, hardwareCode).one();
    }

    public List<MillEquipment> getEquipmentList() {
        return lambdaQuery().eq(MillEquipment::getIsExisted, true).list();
    }

    /**
     * 根据标记获取设备
     *
     * @param cncMark cncMark
     * @return MillEquipment
     */
    public List<MillEquipment> listByCncMark(String cncMark) {
        return lambdaQuery().eq(MillEquipment::getCncMark, cncMark).eq(MillEquipment::getIsExisted, true).list();
    }

    /**
     * Writes the status to the record with this id, whatever its isExisted value.
     */
    public void updateEquipmentStatus(Long id, int status) {
        lambdaUpdate().eq(MillEquipment::getId, id).set(MillEquipment::getEquipmentStatus, status).update();
    }

    /**
     * 根据类型查找存在的设备
     * @param type 设备类型
     * @return 设备列表
     */
    public List<MillEquipment> listByEquipmentType(int type){
        return lambdaQuery().eq(MillEquipment::getEquipmentType, type).eq(MillEquipment::getIsExisted, true).list();
    }


    /**
     * 移除设备
     *
     * @param id 设备ID
     */
    public void removeEquipment(Long id) {
        // The record stays in the collection. Queries that filter on isExisted true stop returning
        // it, while getById, oneById and selectByHardwareCodeContainDelete can still read it.
        lambdaUpdate().set(MillEquipment::getIsExisted, false).eq(MillEquipment::getId, id).update();
    }

    /**
     * @return 查询所有存在的设备
     */
    @Override
    public List<MillEquipment> list() {
        // Replaces the inherited unfiltered list, so every call to list() with no arguments skips
        // removed equipment.
        return lambdaQuery().eq(MillEquipment::getIsExisted, true).list();
    }

    /**
     * 根据设备状态查找在线设备
     *
     * @return 在线设备列表
     */
    public List<MillEquipment> getOnlineEquipments() {

        // Online means any status other than the OFFLINE code, so every non-offline status is
        // included.
        return lambdaQuery().eq(MillEquipment::getIsExisted, true)
                .ne(MillEquipment::getEquipmentStatus, EquipmentStatusEnum.OFFLINE.code)
                .list();

    }

    public MillEquipment selectBySerial(String serial) {
        // The serial argument is compared against the hardwareCode field, so this matches the same
        // record selectByHardwareCode would.
        return lambdaQuery().eq(MillEquipment::getHardwareCode,serial).eq(MillEquipment::getIsExisted,true).one();
    }

    public MillEquipment selectBySubModel(String serial) {
        // Uses a like condition rather than equality, so a partial subModel value can match.
        return lambdaQuery().like(MillEquipment::getSubModel,serial).eq(MillEquipment::getIsExisted,true).one();
    }

    public List<MillEquipment> selectAllNullContractMachining() {
        return lambdaQuery().eq(MillEquipment::getIsContractMachining,null).eq(MillEquipment::getIsExisted,true).list();
    }

    public List<MillEquipment> selectEquipmentContractMachining() {
        // Descending id order puts the most recently added ids first.
        return lambdaQuery().eq(MillEquipment::getIsContractMachining,true).eq(MillEquipment::getIsExisted,true).orderByDesc(MillEquipment::getId).list();
    }
}
