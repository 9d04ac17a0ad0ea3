package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.request.ConnectHotSpotReq;
import com.prinono.updentalpro.pojo.request.HotSpotReq;
import com.prinono.updentalpro.pojo.response.ConnectedHotSpotResp;
import com.prinono.updentalpro.pojo.response.HotSpotResp;

import java.util.List;

/**
 * connect takes a request object, while disConnect identifies the hotspot by ssid plus an Integer
 * entranceCode.
 */
public interface HotSpotService {

    /**
     * 获取我的热点信息
     * @return 返回我的热点信息
     */
    HotSpotResp getMyHotSpot();

    /**
     * 更新当前设备热点信息
     * @param req 更新信息
     */
    void updateMyHotSpot(HotSpotReq req);

    /**
     * 获取已连接热点信息
     * @return 已连接热点列表
     */
    List<ConnectedHotSpotResp> getConnectedList();

    /**
     * 连接热点
     * @param req 热点信息
     */
    void connect(ConnectHotSpotReq req);

    /**
     * 断开热点
     * @param ssid 热点名称
     * @param entranceCode 入口编码
     */
    void disConnect(String ssid, Integer entranceCode);

    /**
     * Returns a primitive boolean, so the result is never null.
     */
    boolean checkClientIpIsLocal(String clientIp);
}
