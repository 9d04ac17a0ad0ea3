/*
 * Describes one model handed to a CAM start: its id, its type, its height as a BigDecimal and its
 * file path.
 */
package com.prinono.updentalpro.pojo.response.cam;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class StartCamModel {

    private Long modelId;

    private String modelType;

    private BigDecimal modelHeight;

    private String modelPath;

    /**
     * 对应的目录，上层目录的名称
     */
    private String modelFolder;
}
