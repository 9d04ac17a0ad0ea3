/*
 * Declares product authorization: updating or deleting permission points from a file string,
 * reading and deducting the AI crown count, exchanging a key, and applying for AI crown access.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.request.KeyAuthReq;
import com.prinono.updentalpro.pojo.request.aicrown.ApplyAiCrownReq;

import org.springframework.stereotype.Service;

/**
 * 产品授权 服务类
 */
@Service
public interface ProductAuthService {

    Boolean updatePermissionPoints(String file);

    Boolean deletePermissionPoints();

    Integer getAiCrownNumber();

    /**
     * Takes the amount as Integer and returns an Integer.
     */
    Integer deductAiCrownNumber(Integer aiCrownNumber);

    Boolean aiCrownIsApply();

    Boolean exchangeFunction(KeyAuthReq keyAuthReq);

    Boolean applyAiCrown(ApplyAiCrownReq req);
}
