/*
 * Holds a nested data payload: a top-level record of ids, a task type, an area and lists of upload
 * groups, whose files carry per-model entries. Lombok generates getters, setters, equals, hashCode
 * and toString, and chained accessors make each setter return the object so calls can be strung
 * together.
 */
package com.prinono.updentalpro.pojo.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Accessors(chain = true)
@Data
public class CallBack {
    private String cacheUuid;
    private Long orderId;
    private String taskType;
    private Long  equipmentId;
    private Long camOrderId;
    /**
     * BigDecimal keeps the area exact, unlike the String area on each model entry.
     */
    private BigDecimal area;
    private String hw;
    private List<UploadFiles> uploadFiles;
    private Long orderAutoCamId;
    private List<Long> deleteModelList;
    private AutoCamErrorDto errorInfo;
    private List<CamModelDto> modelList;

    /**
     * Nested classes are static, so instances need no enclosing CallBack object.
     */
    @Accessors(chain = true)
    @Data
    public static class UploadFiles {
        private String desginUnitUuid;
        private String height;
        private List<Files> files;
        private Folder folder;
    }
    @Accessors(chain = true)
    @Data
    public static class Folder {
        private String camCacheUuid;
    }
    @Accessors(chain = true)
    @Data
    public static class Files {
        private Long ncId;
        /**
         * A file lists several model ids, while each ModelInfoList entry holds one.
         */
        private List<Long> modelId;
        private String fileName;
        private String cloudFilePath;
        private Integer fileType;
        private String filePath;
        private Long fileSize;
        private List<ModelInfoList> modelInfoList;
        private List<Long> desginUnitUuids;
        private List<Integer> teethID;
    }
    @Accessors(chain = true)
    @Data
    public static class ModelInfoList {
        private String area;
        private Integer colletId;
        private Long desginUnitUuid;
        private Long modelId;
        private String colorName;
        private Long sysFinishMaterialId;
        private Long specificationId;
    }
}
