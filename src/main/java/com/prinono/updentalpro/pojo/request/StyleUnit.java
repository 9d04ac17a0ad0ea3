/*
 * Lombok data holder for one restoration unit's material, style code and tooth.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class StyleUnit {
    /**修复体材料*/
    private String materialClass;
    /**修复方式*/
    private Integer styleType;
    /**牙位*/
    private String tooth;
}
