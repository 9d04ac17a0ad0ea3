/*
 * Holds a callback payload as plain Lombok data: the outer object pairs a Cam entity with a
 * SoftWareCallBack, whose uploadFiles list nests UploadFiles entries, each holding a Folder and a
 * list of Files that in turn list ModelInfoList items. No logic runs here; Lombok generates the
 * accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import com.prinono.updentalpro.pojo.dto.AutoCamErrorDto;
import com.prinono.updentalpro.pojo.dto.CamModelDto;
import com.prinono.updentalpro.pojo.entity.Cam;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.List;

@Data
@EqualsAndHashCode(callSuper = false)
public class UpCamCallBack extends BaseCallBack {

    private SoftWareCallBack callBack;

    private Cam cam;

    @Data
    @Accessors(chain = true)
    public static class SoftWareCallBack{
        private BigDecimal area;
        private Long orderId;
        private Long camOrderId;
        private Long equipmentId;
        private String taskType;
        private Boolean isGenerateNC;
        private List<UploadFiles> uploadFiles;
        private Long orderAutoCamId;
        private List<Long> deleteModelList;
        private AutoCamErrorDto errorInfo;
        private List<CamModelDto> modelList;
    }

    @Data
    @Accessors(chain = true)
    public static class UploadFiles {
        private List<Files> files;
        private Folder folder;
    }

    @Data
    @Accessors(chain = true)
    public static class Files {
        private Long ncId;
        private List<Long> modelId;
        private String fileName;
        private String cloudFilePath;
        private Integer fileType;
        private String filePath;
        private Long fileSize;
        private List<ModelInfoList> modelInfoList;
        private List<Long> desginUnitUuids;
        private String toothHeight;
        private String gingivalHeight;
    }

    @Data
    @Accessors(chain = true)
    public static class ModelInfoList {
        private Integer colletId;
        private Long desginUnitUuid;
        private Long modelId;
        private String colorName;
        private Long sysFinishMaterialId;
        private Long specificationId;
    }

    @Data
    @Accessors(chain = true)
    public static class Folder {
        private String camCacheUuid;
    }

}
