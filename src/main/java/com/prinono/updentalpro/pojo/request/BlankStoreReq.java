package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 毛胚库存参数
 */
@Data
public class BlankStoreReq {
    /** 使用状态 */
    private Integer usageStatus;
    /** 形状字典 */
    private Integer shape;
    /** 分类id */
    private Long classId;
    /** 品牌id */
    private Long brandId;
    /** 规格 */
    private String specification;
}
