/*
 * Reads and soft-deletes equipment jig records. Deletion sets isExisted to false instead of
 * removing documents, and the per-equipment listing keeps only records whose isExisted is true.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.MillEquipmentJig;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * (MillEquipmentJig)表服务实现
 */
@Service
public class MillEquipmentJigRepository extends ServiceImpl<MillEquipmentJig> {

    public List<MillEquipmentJig> listByMillEquipmentId(Long millEquipmentId) {
        return lambdaQuery().eq(MillEquipmentJig::getMillEquipmentId, millEquipmentId).eq(MillEquipmentJig::getIsExisted, true).list();
    }

    /**
     * Flags every jig of the given equipment as not existing, so listByMillEquipmentId then
     * returns none for it.
     */
    public void deleteList(Long millEquipmentId) {
        lambdaUpdate()
                .set(MillEquipmentJig::getIsExisted, false)
                .eq(MillEquipmentJig::getMillEquipmentId, millEquipmentId)
                .update();
    }

    public void deleteIds(List<Long> ids) {
        lambdaUpdate()
                .set(MillEquipmentJig::getIsExisted, false)
                .in(MillEquipmentJig::getId, ids).update();
    }


    /**
     * @param jigIds 工装ID列表
     * @return 工装信息
     */
    public List<MillEquipmentJig> listByIds(Collection<Long> jigIds) {
        // Unlike listByMillEquipmentId, this has no isExisted filter, so soft-deleted jigs are
        // returned too.
        return lambdaQuery().in(MillEquipmentJig::getId, jigIds)
                .list();
    }


}
