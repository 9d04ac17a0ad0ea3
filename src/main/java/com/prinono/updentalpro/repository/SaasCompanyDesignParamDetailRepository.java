/*
 * Manages the detail rows of a SaaS company design parameter. deleteByParamId sets isDelete to 0
 * on every row of a parameter, and getByParamId returns only rows with isDelete 1, so rows cleared
 * by the first no longer appear in the second.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParamDetail;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SaasCompanyDesignParamDetailRepository extends ServiceImpl<SaasCompanyDesignParamDetail> {


    public void deleteByParamId(Long paramId) {
        lambdaUpdate()
                .set(SaasCompanyDesignParamDetail::getIsDelete, 0)
                .eq(SaasCompanyDesignParamDetail::getSaasCompanyDesignParamId,paramId)
                .update();
    }


    public List<SaasCompanyDesignParamDetail> getByParamId(Long paramId) {
        return lambdaQuery()
                .eq(SaasCompanyDesignParamDetail::getSaasCompanyDesignParamId,paramId)
                .eq(SaasCompanyDesignParamDetail::getIsDelete,1)
                .list();
    }
}
