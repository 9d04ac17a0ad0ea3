/*
 * Holds a software callback payload as nested Lombok data objects whose chained setters return the
 * object itself. The callback carries an order id, task type and machine id, plus upload groups
 * that each list file records. A file record may hold blank details beside its codes, tooth and
 * heights.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DentureCadCallBack extends BaseCallBack {

    /**
     * Nested callback data, not set by default; reading it before it is set gives null.
     */
    private SoftWareCallBack callBack;

    @Data
    @Accessors(chain = true)
    public static class SoftWareCallBack {

        /**
         * 软件订单id
         */
        private Long orderId;

        /**
         * 软件加工类型
         */
        private String taskType;

        /**
         * 箱号id
         */
        private Long machineId;

        /**
         * Files arrive grouped, so readers walk two lists: each group, then its files.
         */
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
         * 0丝料   1二代锆   2蜡
         */
        private Integer fileType;

        /**
         * 0nc   1smt
         */
        private Integer ncFileType;

        /**
         * 牙位
         */
        private String tooth;

        /**
         * 吸附杯个数
         */
        private Integer seg;

        /**
         * 毛坯信息
         */
        private BlankInfo blankInfo;

        /**
         * 牙龈高度
         */
        private String gingivalHeight;

        /**
         * 牙全高度
         */
        private String toothHeight;
    }

    /**
     * Both values stay strings, so no numeric parsing or unit handling happens here.
     */
    @Data
    @Accessors(chain = true)
    public static class BlankInfo {
        /**
         * 品牌名称
         */
        private String brandName;

        /**
         * 毛坯高度
         */
        private String blankHight;
    }
}
