/*
 * Spring bean over TradeCam documents; getAll keeps only those whose isDelete is true, read
 * through the up3d source.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.TradeCam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TradeCamRepository extends ServiceImpl<TradeCam> {

    public List<TradeCam> getAll() {
        return lambdaQuery().eq(TradeCam::getIsDelete, true).list();
    }
}
