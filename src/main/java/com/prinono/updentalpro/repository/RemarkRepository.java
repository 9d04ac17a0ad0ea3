/*
 * Looks up live remarks, those with isExist true, within a category type: either one remark by its
 * exact text, or all remarks of that type.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Remark;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RemarkRepository extends ServiceImpl<Remark> {
    /**
     * The remark parameter is compared for exact equality, not as a pattern.
     */
    public Remark getByName(String remark,Integer type) {
        return lambdaQuery().eq(Remark::getRemark, remark)
                .eq(Remark::getIsExist,true)
                .eq(Remark::getType,type)
                .one();
    }

    public List<Remark> getListByType(Integer type) {
        return lambdaQuery()
                .eq(Remark::getType,type)
                .eq(Remark::getIsExist,true)
                .list();
    }
}
