/*
 * Holds one restoration unit: a tooth position or a comma-separated bridged span, a style code, a
 * shade id and a user_material key.
 */
package com.prinono.updentalpro.pojo.dto.third;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString.
 */
@Data
public class ThirdStyleUnitDto {

    /**
     * 牙位（使用联冠法时，可能需要传入多个牙位，则多个牙位之间用英文逗号分隔。
     * 比如```15,16,17```，表示15号牙到17号牙的联冠。默认用法为只传一个牙位，即常规法。）
     **/
    private String tooth;
    /**
     * （unt：全瓷冠1，贴面2，3/4冠3，金属烤瓷冠4，金属桩核5，金属核桩6，金属桩加瓷核7，瓷桩核8，金属核锆烤9，桩核11，单颌多基牙固定义齿21）
     **/
    private Integer styleType;
    /**
     * 色号id
     **/
    private Long colorId;
    /**
     * user_material表的主键
     **/
    private Long userMaterialId;

}
