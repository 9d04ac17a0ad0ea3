/*
 * History query by equipment id and keyword; neither field is constrained, so both may be null.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class NcHistoryReq {
    // 设备id
    private Long equipmentId;
    // 程序关键字搜索
    private String keyWord;
}
