package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 拒单附件
 */
@Data
public class RefusedUrlResp {
    private String cloudUrl;
}
