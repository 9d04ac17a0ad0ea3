/*
 * Stores extension records for blanks and counts how they are assigned to pre-silos. save upserts
 * one record per blank id, and allPreSiloMap groups the existing records of one CAM by pre-silo.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.prinono.updentalpro.pojo.entity.BlankExt;
import com.prinono.updentalpro.repository.BlankExtRepository;
import com.prinono.updentalpro.service.BlankExtService;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BlankExtServiceImpl implements BlankExtService {
    @Autowired
    private BlankExtRepository blankExtRepository;
    @Override
    public Long save(BlankExt blankExt) {
        // The upsert is keyed by blankId: an existing record's id is copied onto the incoming
        // object so that updateById overwrites it in place.
        BlankExt before = blankExtRepository.oneByBlankId(blankExt.getBlankId());
        if (ObjectUtil.isEmpty(before)) {
            blankExtRepository.save(blankExt);
        } else {
            blankExt.setId(before.getId());
            blankExtRepository.updateById(blankExt);
        }
        return blankExt.getId();
    }

    @Override
    public Map<Integer, Long> allPreSiloMap(Long camId) {
        // Only records with isExist TRUE, a non-empty preSilo and camId equal to the argument are
        // kept. Since camId is fixed, each set holds at most one id, so every count is 1: records
        // with preSilo 2, 2 and 3 give {2=1, 3=1}.
        Map<Integer, Set<Long>> map = blankExtRepository.list().stream()
                .filter(t -> t.getIsExist().equals(Boolean.TRUE))
                .filter(t -> ObjectUtil.isNotEmpty(t.getPreSilo()) && ObjectUtil.isNotEmpty(t.getCamId())
                        && t.getCamId().equals(camId))
                .collect(Collectors.groupingBy(BlankExt::getPreSilo, Collectors.mapping(BlankExt::getCamId,Collectors.toSet())));

        // groupingBy already produces unique keys, so the merge function is never applied.
        return map.entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey,
                entry -> (long) entry.getValue().size(),
                (a,b)->b
        ));
    }

}
