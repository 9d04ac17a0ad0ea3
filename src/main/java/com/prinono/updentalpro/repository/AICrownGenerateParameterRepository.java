/*
 * Reads AI crown generation parameters through the inherited lambda query builder. Every query
 * adds a filter for the existence flag being true, so logically deleted records are never
 * returned.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.AICrownGenerateParameter;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class AICrownGenerateParameterRepository extends ServiceImpl<AICrownGenerateParameter> {

    /**
     * one() expects at most a single live match for the order and type pair; the library decides
     * what happens when several match.
     */
    public AICrownGenerateParameter oneByOrderIdAndType(Long orderId, Integer type){
        return this.lambdaQuery()
                .eq(AICrownGenerateParameter::getOrderId,orderId)
                .eq(AICrownGenerateParameter::getType,type)
                .eq(AICrownGenerateParameter::getIsExist,true)
                .one();
    }

    /**
     * Despite the name, this returns every live record for the order, possibly an empty list.
     */
    public List<AICrownGenerateParameter> oneByOrderId(Long orderId){
        return this.lambdaQuery().eq(AICrownGenerateParameter::getOrderId,orderId).eq(AICrownGenerateParameter::getIsExist,true).list();
    }
}
