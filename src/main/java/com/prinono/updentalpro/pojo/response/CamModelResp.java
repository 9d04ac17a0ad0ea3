/*
 * Response describing a model by its id, material type and model type, both held as strings.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class CamModelResp {

    /**
     * 模型id
     */
    private Long id;
    /**
     * 模型所用材料类型
     */
    private String materialType;
    /**
     * 模型类型
     */
    private String modelType;

}
