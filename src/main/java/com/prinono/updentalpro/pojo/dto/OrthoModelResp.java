/*
 * Bundles six OrthoModelDto parts with a group type and an upload status. The parts are upper and
 * lower arches, their gums, the document and the arrangement JSON. Each part starts as an empty
 * instance, so its getter returns non-null unless a setter stores null.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
public class OrthoModelResp {
    /**
     * 分组类型
     */
    private Integer groupType;

    /**
     * 上牙弓数据
     */
    private OrthoModelDto upperTeeth = new OrthoModelDto();

    /**
     * 下牙弓数据
     */
    private OrthoModelDto lowerTeeth = new OrthoModelDto();

    /**
     * 说明文档数据
     */
    private OrthoModelDto text = new OrthoModelDto();

    /**
     * 排牙json数据
     */
    private OrthoModelDto matrixJson = new OrthoModelDto();


    /**
     * 上牙弓牙龈数据
     */
    private OrthoModelDto upperGum = new OrthoModelDto();

    /**
     * 下牙弓牙龈数据
     */
    private OrthoModelDto lowerGum = new OrthoModelDto();


    /**
     * 上传状态
     */
    private Integer uploadStatus;


    /**
     * Chained accessors make setters return this, e.g. new
     * OrthoModelDto().setStep(1).setTeethType(0).
     */
    @Data
    @Accessors(chain = true)
    public static class OrthoModelDto {
        /**
         * 牙列类型
         */
        private Integer teethType;

        /**
         * 步数
         */
        private Integer step;

        /**
         * Starts null; no empty list is created, unlike the outer parts.
         */
        private List<PreviewableModelResp.ModelDto> models;
    }
}
