/*
 * Holds a software callback payload as nested Lombok data objects with chained setters: an outer
 * flag plus callback data whose order, staff and task fields sit beside upload groups of file
 * records.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MeCallBack extends BaseCallBack {
    /**
     * This is a Boolean while the callback's forDesign is an Integer, so each is set and read on
     * its own with no link between them.
     */
    private Boolean forDesign;

    private SoftWareCallBack callBack;

    @Data
    @Accessors(chain = true)
    public static class SoftWareCallBack {

        private String cacheUuid;
        /**
         * 是否个性化
         */
        private Integer forDesign;

        /**
         * 软件订单id
         */
        private Long orderId;

        private Long staffId;

        /**
         * 软件加工类型
         */
        private String taskType;

        private List<UploadFiles> uploadFiles;
    }

    @Data
    @Accessors(chain = true)
    public static class UploadFiles {
        private List<Files> files;
    }

    @Data
    @Accessors(chain = true)
    public static class Files {
        /**
         * 文件名
         */
        private String fileName;

        /**
         * 文件路径
         */

        private String filePath;
        /**
         * 模型类型
         */

        private Integer modelType;

        /**
         * 扫描类型
         */

        private Integer scanType;
    }
}
