/*
 * One tooth entry with its style type and color, material and model ids.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class ExpatriateTeeth {
    private String tooth;
    private Integer styleType;
    private Long colorId;
    private Long materialId;
    private Long id;
    private Long modelId;
}
