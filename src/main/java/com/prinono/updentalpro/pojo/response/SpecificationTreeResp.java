package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 坯料规格树节点
 */
@Data
public class SpecificationTreeResp {
    private Long id;
    private String specification;
    private String alias;
    private String height;
    private String length;
    private String width;
    private String diameter;
}
