/*
 * Spring bean over SysSpecification documents; getList keeps only those whose isDelete is true,
 * through the up3d source.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.SysSpecification;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysSpecificationRepository extends ServiceImpl<SysSpecification> {

    public List<SysSpecification> getList() {
        return lambdaQuery().eq(SysSpecification::getIsDelete, true).list();
    }
}
