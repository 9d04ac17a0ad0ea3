/*
 * Reads and soft-deletes Jig records by strategy machine id or jig id. Each read returns only
 * records with isExisted true.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Jig;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class JigRepository extends ServiceImpl<Jig> {

    public List<Jig> listByStrategyMachineId(Long strategyMachineId) {
        return lambdaQuery().eq(Jig::getStrategyMachineId, strategyMachineId).eq(Jig::getIsExisted, true).list();
    }

    /**
     * Soft-deletes every jig of the strategy machine in one update by setting isExisted false.
     */
    public void deleteList(Long strategyMachineId) {
        lambdaUpdate().set(Jig::getIsExisted, false).eq(Jig::getStrategyMachineId, strategyMachineId).update();
    }

    /**
     * Only live jigs are considered, so a soft-deleted jig with this id is not found.
     */
    public Jig getByJigId(Long jigId) {
        return lambdaQuery().eq(Jig::getJigId, jigId).eq(Jig::getIsExisted, true).one();
    }

    public List<Jig> listByStrategyMachineIds(List<Long> strategyMachineIds) {
        return lambdaQuery().in(Jig::getStrategyMachineId, strategyMachineIds).eq(Jig::getIsExisted, true).list();
    }
}
