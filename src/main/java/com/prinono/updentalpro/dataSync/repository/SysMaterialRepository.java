/*
 * Spring bean over SysMaterial documents; getList returns every material with no filter, through
 * the up3d source.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.SysMaterial;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysMaterialRepository extends ServiceImpl<SysMaterial> {

    public List<SysMaterial> getList() {
       return lambdaQuery().list();
    }
}
