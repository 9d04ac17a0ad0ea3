/*
 * Carries sets of class ids and equipment types; chained setters return the same object.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description 通用参数匹配材料参数
 */
@Accessors(chain = true)
@Data

public class MaterialSettingDto {
    private Set<Long>classIds;
    private Set<Integer>equipmentTypes;
}
