/*
 * Declares online authorization queries: per-product time periods keyed by String, lists of
 * authorization entries, and checks for a given type, for AI crown and for hotspot access.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.TimePeriodDto;
import com.prinono.updentalpro.pojo.response.AiCrownAuthResp;
import com.prinono.updentalpro.pojo.response.AuthInfoResp;
import com.prinono.updentalpro.pojo.response.HasAuthResp;
import com.prinono.updentalpro.pojo.response.remote.ProductPermissionPointsResp;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 授权表 服务类
 * </p>
 *
 */
public interface OnlineAuthService {


    Map<String, TimePeriodDto> getProductOnlineAuthInfo(Long productId);

    List<AuthInfoResp> getAuthInfoList();

    HasAuthResp hasAuth(Integer type);

    AiCrownAuthResp hasAiCrownAuth();

    Boolean checkHotspotAuth();

    /**
     * Returns ProductPermissionPointsResp items instead of AuthInfoResp, while
     * getProductOnlineAuthInfoV2 keeps its original's signature.
     */
    List<ProductPermissionPointsResp> getAuthInfoListV2();

    Map<String, TimePeriodDto> getProductOnlineAuthInfoV2(Long productId);
}
