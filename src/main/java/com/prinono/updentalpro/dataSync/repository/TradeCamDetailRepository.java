/*
 * Spring bean over TradeCamDetail documents, read through the up3d source, offering a full list
 * and lookups by trade cam id.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.TradeCamDetail;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class TradeCamDetailRepository extends ServiceImpl<TradeCamDetail> {


    public List<TradeCamDetail> getAll(){
        return lambdaQuery().list();
    }

    /**
     * 根据TradeCamId查询
     */
    public List<TradeCamDetail> listByCamId(Long camId) {
        // Matches on tradeCamId only, so every detail of that cam is returned.
        return lambdaQuery().eq(TradeCamDetail::getTradeCamId, camId).list();
    }

    /**
     * 根据TradeCamId和ncID查询
     */
    public TradeCamDetail oneByCamIdAndNcId(Long camId, Long ncId) {
        // The ncId argument is matched against cncQueueId, combined with tradeCamId, and a single
        // document is fetched.
        return lambdaQuery().eq(TradeCamDetail::getTradeCamId, camId).eq(TradeCamDetail::getCncQueueId, ncId).one();
    }


}
