package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 直接分享结果
 */
@Data
@Accessors(chain = true)
public class DirectShareResp {
    private Long orderId;
    private Integer gmtCreated;
    private String patientName;
    private Boolean isSharing;
    /**
     * 分享链接
     */
    private String url;
}
