package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 本机及最近连接的ip
 */
@Data
@Accessors(chain = true)
public class NewestIpResp {
    private String address;
    /**
     * 0 历史ip 1 本机ip 2 最近一次的ip
     */
    private Integer type;
}
