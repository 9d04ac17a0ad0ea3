/*
 * Saves milling-equipment extension data as one record per equipment id. If a record already
 * exists for that equipment, its id is copied onto the argument and that row is updated; otherwise
 * the argument is inserted. The method returns whatever id the argument holds afterwards.
 */
package com.prinono.updentalpro.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.prinono.updentalpro.pojo.entity.MillEquipmentExt;
import com.prinono.updentalpro.repository.MillEquipmentExtRepository;
import com.prinono.updentalpro.service.MillEquipmentExtService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MillEquipmentExtServiceImpl implements MillEquipmentExtService {

    @Autowired
    private MillEquipmentExtRepository millEquipmentExtRepository;

    @Override
    public Long save(MillEquipmentExt millEquipmentExt) {
        MillEquipmentExt before = millEquipmentExtRepository.oneByEquipmentId(millEquipmentExt.getEquipmentId());
        if(ObjectUtil.isEmpty(before)){
            millEquipmentExtRepository.save(millEquipmentExt);
        } else {
            millEquipmentExt.setId(before.getId());
            millEquipmentExtRepository.updateById(millEquipmentExt);
        }
        return millEquipmentExt.getId();
    }
}
