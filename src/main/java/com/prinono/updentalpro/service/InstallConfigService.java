/*
 * Declares operations for install settings: saving and reading the configuration, a server check,
 * home page and recommended software lookups, order updates, and option switches that take an
 * Integer digitalModel paired with queries that take none.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.enums.OperateProcessEnum;
import com.prinono.updentalpro.pojo.dto.http.SorealSoftwareDto;
import com.prinono.updentalpro.pojo.request.InstallConfigReq;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;

import java.util.List;

public interface InstallConfigService {

    void saveInstallConfig(InstallConfigReq installConfigReq);

    InstallConfigResp getInstallConfig();

    boolean isServer();

    Integer getHomePageFunctionConfig();

    List<SorealSoftwareDto> getRecommendedSoftwareList(String deviceCode);

    void updateOrderByOperate(Long orderId, OperateProcessEnum operateProcessEnum);

    /**
     * digitalModel is a Boolean here but an Integer in the switch methods below.
     */
    void updateOrderByIntraoral(Long orderId, Boolean digitalModel);

    void enableFullMouth(Integer digitalModel);

    void enableDualColorTray(Integer digitalModel);

    Boolean queryDualColorTray();

    void initColor(Integer digitalModel);

    Boolean queryInitColor();

}
