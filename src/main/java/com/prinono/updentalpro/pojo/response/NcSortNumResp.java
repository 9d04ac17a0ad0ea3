package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 牙龈颈缘线响应信息
 */
@NoArgsConstructor
@Data
@Accessors(chain = true)
public class NcSortNumResp {
    /**
     * 牙龈颈缘线id
     */
    private Long ncId;
    /**
     * 排序号
     */
    private Integer beforeSortNum = -1;
}
