/*
 * Spring bean over ChairTradeFlowRecord documents; getAll returns every record with no filter,
 * through the up3d source the package aspect selects.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.ChairTradeFlowRecord;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ChairTradeFlowRecordRepository extends ServiceImpl<ChairTradeFlowRecord> {

    public List<ChairTradeFlowRecord> getAll(){
        return lambdaQuery().list();
    }

}
