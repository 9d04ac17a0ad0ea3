package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 坯料规格高度
 */
@Data
public class RoundHeightResp {
    /**
     * 规格id
     */
    private Long id;
    private String height;
    private String alias;
    private String specification;
}
