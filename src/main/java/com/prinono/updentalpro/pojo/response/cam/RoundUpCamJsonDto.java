/*
 * Extends UpCamJsonDto with a local cache path, the model enlargement scale, a silo number and
 * blank slicing data, and its setters return this so calls can be chained.
 */
package com.prinono.updentalpro.pojo.response.cam;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

@Data
@Accessors(chain = true)
public class RoundUpCamJsonDto extends UpCamJsonDto{

    /**
     * 本地缓存路径
     */
    private String localCachePath;

    /**
     * 模型的放大比例
     */
    private BigDecimal enlargeScale;

    /**
     * 仓号
     */
    private Integer silo;

    /**
     * 出参
     * 关于切片 imageWidth ProfileImage剩余空白处
     */
    private BlankData blankData;

}
