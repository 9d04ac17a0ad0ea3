/*
 * Declares design parameters per SaaS company: saving from a request, fetching detail by company
 * id, paging entities, and deleting by record id.
 */
package com.prinono.updentalpro.service;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.request.AddSaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.response.SaasCompanyDesignParamDetailRes;

/**
 * <p>
 * 转包公司配置的订单设计参数表 服务类
 * </p>
 *
 */
public interface SaasCompanyDesignParamService{

    void save(AddSaasCompanyDesignParam dto);

    SaasCompanyDesignParamDetailRes detail(Long saasCompanyId);

    /**
     * PageQuery is used as a raw type here, so no query body type is fixed at compile time.
     */
    PageResult<SaasCompanyDesignParam> page(PageQuery pageQuery);

    void delete(Long id);
}
