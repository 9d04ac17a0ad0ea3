/*
 * Adds the software's nested callback payload to the base fields: one record holds upload entries,
 * and each entry lists its files and one folder. Chained Lombok setters return the object itself,
 * so a nested payload can be built in one expression.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CadCallBack extends BaseCallBack{

    //软件回调数据
    private SoftWareCallBack callBack;
    @Data
    @Accessors(chain = true)
    public static class SoftWareCallBack{
        /**
         * Held apart from the inherited orderId; nothing here keeps the two equal.
         */
        private Long orderId;
        private Long staffId;
        private String outUPLinkDesignInfo;
        private String outputPath;
        private String taskType;
        private List<UploadFiles> uploadFiles;
    }
    @Data
    @Accessors(chain = true)
    public static class Folder{
        private String folderName;
    }
    @Data
    @Accessors(chain = true)
    public static class UploadFiles{
        private String desginUnitUuid;
        private String height;
        private String tooth;
        private Integer outerStartIndex;
        private String desigenUnitType;
        private List<Files> files;
        private Folder folder;
    }

    @Data
    @Accessors(chain = true)
    public static class Files{
        private String fileName;
        private String picName;
        private String chromatogram;
        /**
         * No nested class carries validation annotations, so any of these fields may arrive null.
         */
        private List<Integer> retractTooth;
    }
}
