package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 软件请求入参
 */
@Data
@Accessors(chain = true)
public class SoftWareDto {
    /**
     * 类别
     */
    private Integer productCategory;
}
