/*
 * Bean named oldCamNcFileRepository over CamNcFile documents; getAll lists every document with no
 * filter, read through the up3d source the package aspect selects.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.CamNcFile;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("oldCamNcFileRepository")
public class CamNcFileRepository extends ServiceImpl<CamNcFile> {


    /**
     * 查询全部
     */
    public List<CamNcFile> getAll(){
        return lambdaQuery().list();
    }

}
