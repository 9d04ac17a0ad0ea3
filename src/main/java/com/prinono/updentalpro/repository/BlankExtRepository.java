/*
 * Spring service over the MongoDB ServiceImpl that fetches the BlankExt record belonging to a
 * blank id.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.BlankExt;

import org.springframework.stereotype.Service;

@Service
public class BlankExtRepository extends ServiceImpl<BlankExt> {

    public BlankExt oneByBlankId(Long blankId) {
        return lambdaQuery().eq(BlankExt::getBlankId, blankId).one();
    }
}
