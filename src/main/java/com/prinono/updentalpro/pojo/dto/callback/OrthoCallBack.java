/*
 * Data holder for a callback payload that nests one task record, which holds a list of upload
 * groups, each with files and folders; a file can also list insert entries and tooth IDs. Lombok
 * generates accessors for every class, and the nested classes' setters return the object itself so
 * calls can be chained.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import com.prinono.updentalpro.pojo.entity.Tooth;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.List;

@Data
public class OrthoCallBack extends BaseCallBack {
    private SoftWareCallBack callBack;

    @Data
    @Accessors(chain = true)
    public static class SoftWareCallBack {
        private String cacheUuid;
        private Long orderId;
        private Long staffId;
        private String taskType;
        private List<UploadFiles> uploadFiles;
    }

    @Data
    @Accessors(chain = true)
    public static class UploadFiles {
        private List<Files> files;
        private List<Folder> folders;
    }

    @Data
    @Accessors(chain = true)
    public static class Files {
        private String fileName;
        private String filePath;
        private Integer fileType;
        private List<OrthoCallBack.InsertDTO> insertDir;
        private List<Integer> teethID;
    }

    @Data
    @Accessors(chain = true)
    public static class Folder {
        private String folderName;
        private String folderPath;
        private Integer folderType;
    }

    @Data
    @Accessors(chain = true)
    public static class InsertDTO {
        // direction vector components
        private List<BigDecimal> direction;
        /**
         * Declared as Object, so no particular value type is enforced for this field.
         */
        private Object fdi;
        private Integer type;

        private Tooth matchTooth;
    }
}
