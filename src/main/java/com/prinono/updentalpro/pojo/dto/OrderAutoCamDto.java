/*
 * Carries one automatic CAM job for an order: its batch, equipment and jig, the model IDs and
 * tooth numbers split into remaining and finished lists, the produced NC file, and error lists
 * gathered by kind. Lombok @Data generates getters, setters, equals, hashCode and toString for
 * both classes. The nested StlModel describes each model file in the job.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorCollet;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorModel;
import com.prinono.updentalpro.pojo.entity.AutoCamErrorNc;
import com.prinono.updentalpro.pojo.response.library.MaterialAnRepairRelationDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
public class OrderAutoCamDto {
    private Long id;
    private Long orderId;
    private Integer ifGenre;

    private Long autoCamBatchId;
    private Long camId;
    private LocalFileDto camTempDown;
    private List<Long> modelIds;
    /**
     * These lists sit beside modelIds, and nothing here keeps them consistent, so code that fills
     * them must keep the split itself.
     */
    private List<Long> remainingModelIds;
    private List<Long> finishModelIds;
    private List<String> toothNumbers;
    //剩余打印的牙号
    private List<String> remainingToothNumbers;
    //已分配的牙号
    private List<String> finishToothNumbers;
    private Long ncFileId;
    private String ncFileName;
    private Integer button;
    private Integer status;
    private String image;
    private String printImage;
    /**
     * Both times are held as Integer rather than a date type, so their unit is whatever the code
     * filling them uses.
     */
    private Integer gmtCreate;
    private Integer completeTime;
    private Integer shape;
    private List<SpecificationDto> specifications;

    private Long equipmentId;
    private String equipmentName;
    private Integer equipmentType;
    private Integer silo;

    private Integer jig;
    private Integer resourceCount;
    private Boolean autoMillingConfirm;
    private List<AutoCamErrorCollet> autoCamErrorColletList;
    private List<AutoCamErrorModel> autoCamErrorModelList;
    private List<AutoCamErrorNc> autoCamErrorNcList;
    private List<JigErrorDto> chunkJigErrorList;
    private List<String> chunkNcErrorList;
    private List<String> allErrorList;
    private List<StlModel> models;
    private Long jigId;
    private String jigName;
    private List<MaterialAnRepairRelationDto> materialAnRepairRelationDtos;
    private Integer jigCount;

    /**
     * chain = true makes each setter return the instance, so a model can be built in one
     * expression, such as new StlModel().setId(1L).setTooth("11").
     */
    @Data @Accessors(chain = true)
    public static class StlModel{
        private Long id;
        private Integer type;
        /**
         * 牙位
         */
        private String tooth;
        /**
         * 文件名称
         */
        private String name;
        /**
         * 打印修复类型
         */
        private Integer camRepairType;
        /**
         * 打印修复类型名称
         */
        @LanguageConvert(value = "camRepairType", linkFrom = "camRepairType")
        private String camRepairTypeName;
        private String camRepairTypeNameNoInternational;

        /**
         * 文件修复类型
         */
        private Integer cadRepairType;
        /**
         * 文件修复类型名称
         */
        private String cadRepairTypeName;
        /**
         * 打印品牌
         */
        private Long brandId;
        /**
         * 打印品牌名称
         */
        @LanguageConvert("FinishMaterial")
        private String brandName;
        /**
         * 打印材料
         */
        private Long materialId;
        /**
         * 打印材料名称
         */
        @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
        private String materialName;
        private String materialNameNoInternational;
        /**
         * 打印颜色
         */
        private Long colorId;
        /**
         * 打印颜色名称
         */
        private String colorName;
        /**
         * 文件夹云目录
         */
        private String cloudPath;

        /**
         * Every new StlModel starts with "milky-white" until a setter replaces it.
         */
        private String picName = "milky-white";
    }

}
