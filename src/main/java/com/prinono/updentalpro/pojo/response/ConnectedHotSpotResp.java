package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 已连接的热点返回
 *
 */
@Data
@Accessors(chain = true)
public class ConnectedHotSpotResp {

    /**
     * 热点ip
     */
    private String ip;

    /**
     * 热点名称
     */
    private String hotSpotName;


}
