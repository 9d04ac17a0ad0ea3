/*
 * Reads SaaS company design parameters, keeping only those with isDelete 1, the same value the
 * detail repository uses for rows that are not deleted.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.model.PageResult;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParam;

import org.springframework.stereotype.Service;

@Service
public class SaasCompanyDesignParamRepository extends ServiceImpl<SaasCompanyDesignParam> {

    public PageResult<SaasCompanyDesignParam> pageSaasCompanyDesignParam(PageQuery pageQuery){
        // Pages using the current page and size taken from PageQuery; its sort items are not
        // applied here.
        return lambdaQuery()
                .eq(SaasCompanyDesignParam::getIsDelete,1)
                .page(pageQuery.getCurrent(), pageQuery.getSize());
    }


    /**
     * Matches the name exactly among rows with isDelete 1.
     */
    public SaasCompanyDesignParam oneByDesignParamName(String designParamName) {
        return lambdaQuery()
                .eq(SaasCompanyDesignParam::getDesignParamName,designParamName)
                .eq(SaasCompanyDesignParam::getIsDelete,1)
                .one();
    }
}
