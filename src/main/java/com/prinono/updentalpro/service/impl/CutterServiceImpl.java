/*
 * Returns the cutters of one equipment straight from the repository.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.entity.Cutter;
import com.prinono.updentalpro.repository.CutterRepository;
import com.prinono.updentalpro.service.CutterService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CutterServiceImpl implements CutterService {
    @Autowired
    private CutterRepository cutterRepository;

    @Override
    public List<Cutter> getCutterList(Long equipmentId) {
        return cutterRepository.listByEquipmentId(equipmentId);
    }
}
