/*
 * Request object carrying area, batch, chuck and several catalogue ids; Lombok supplies accessors
 * and a no-argument constructor.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CamModelDataReq {
    private String area;

    private Long modelId;

    private Long brandId;

    private Long colorId;

    private Long specificationId;

    private Long materialId;

    private Integer chuck;

    private String batch;

    /**
     * Starts as false rather than null.
     */
    private Boolean flag = false;
}
