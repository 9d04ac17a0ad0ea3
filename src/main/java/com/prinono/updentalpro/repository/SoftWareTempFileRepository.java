/*
 * Fetches the newest temp-file record for a temp id, or for an order restricted to one resource
 * value or a set of them. Each method lists all matches sorted by descending id and takes the
 * first, so the highest id wins and no match gives null.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SoftWareTempFileRepository extends ServiceImpl<SoftWareTempFile> {
    /**
     * No active flag is filtered here, so records in any state can be returned.
     */
    public SoftWareTempFile oneByTempId(Long tempId){
        List<SoftWareTempFile> list = lambdaQuery()
                .eq(SoftWareTempFile::getTempId, tempId)
                .orderByDesc(SoftWareTempFile::getId)
                .list();
        if (CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0);
    }

    public SoftWareTempFile oneByOrderIdAndResource(Long orderId, Integer resource){
        List<SoftWareTempFile> list = lambdaQuery()
                .eq(SoftWareTempFile::getOrderId, orderId)
                .eq(SoftWareTempFile::getResource, resource)
                .orderByDesc(SoftWareTempFile::getId)
                .list();
        if (CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0);
    }

    /**
     * Any listed resource value qualifies; e.g. resources [1, 3] pick the highest-id record of the
     * order whose resource is 1 or 3.
     */
    public SoftWareTempFile oneByOrderIdAndResources(Long orderId, List<Integer> resources){
        List<SoftWareTempFile> list = lambdaQuery()
                .eq(SoftWareTempFile::getOrderId, orderId)
                .in(SoftWareTempFile::getResource, resources)
                .orderByDesc(SoftWareTempFile::getId)
                .list();
        if (CollectionUtils.isEmpty(list)){
            return null;
        }
        return list.get(0);
    }
}
