package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 版本更新文案
 */
@Data
public class UpdateMessageResp {
    private String key;
    private String content;
}
