/*
 * Reads active strategy-machine rows by mode code, by a set of codes or all at once. Deletion by
 * id is soft: it clears the isExisted flag, which every read here filters on.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.StrategyMachine;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class StrategyMachineRepository extends ServiceImpl<StrategyMachine> {
    /**
     * Expects at most one active row per mode code, since the query adds no ordering to choose
     * between several.
     */
    public StrategyMachine getByModeCode(String modeCode) {
        return lambdaQuery().eq(StrategyMachine::getModeCode, modeCode)
                .eq(StrategyMachine::getIsExisted, true)
                .one();
    }

    public List<StrategyMachine> getByModeCodes(Set<String> modeCode) {
        return lambdaQuery().in(StrategyMachine::getModeCode, modeCode)
                .eq(StrategyMachine::getIsExisted, true).list();
    }

    public void deleteOne(Long id) {
        lambdaUpdate().set(StrategyMachine::getIsExisted, false)
                .eq(StrategyMachine::getId, id).update();
    }

    public List<StrategyMachine> all() {
        return lambdaQuery().eq(StrategyMachine::getIsExisted, true).list();
    }
}
