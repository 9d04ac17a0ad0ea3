/*
 * Spring bean over FinishMaterial documents, read through the up3d source that the package aspect
 * selects.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.FinishMaterial;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @ClassName FinishMaterialRepository
 **/
@Service
public class FinishMaterialRepository extends ServiceImpl<FinishMaterial> {


    /**
     * Filters on isDelete equal to true, so documents where it is false or absent are left out of
     * the list.
     */
    public List<FinishMaterial> getList() {
        return lambdaQuery().eq(FinishMaterial::getIsDelete, true).list();
    }
}
