package com.prinono.updentalpro.frame;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 排序字段
 */
@Data
@AllArgsConstructor
public class SortModel {

    private String field;

    /**
     * 是否升序, false 为降序
     */
    private Boolean asc;
}
