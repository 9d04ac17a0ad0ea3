/*
 * Response data holder for order ids, a list of expatriate files with nested ini metadata and
 * delivery embryopiece entries, and Long-keyed maps of ids.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString, and chain = true makes each
 * setter return this so calls can be chained.
 */
@Data
@Accessors(chain = true)
public class LocalNetExpatriateFileResp {
    private Long id;
    private Long expatriateCompanyId;
    private Integer content;
    private List<ExpatriateFile> files;
    private Long orderId;
    private Long localNetOrderId;
    /**
     * Maps each Long key to a list of Long ids; the setter stores the given map as is, without
     * copying or checks.
     */
    private Map<Long, List<Long>> ncStlMap;
    private Map<Long, List<Long>> localNetNcStlMap;
    /**
     * Holds one Long per key, unlike the list-valued maps above; nothing in this class keeps it
     * consistent with them.
     */
    private Map<Long, Long> localNetStlNcMap;
    @Data
    @Accessors(chain = true)
    public static class iniDto {
        private String fileSize ;
        private String iniName ;
        private String iniPath ;
        private String ossLanlPath ;
        private String tooth ;
    }
    @Data
    @Accessors(chain = true)
    public static class DeliveryEmbryopiece {
        private Integer colletId;
        private Long specificationId;
        private String specification;
        private Long sysMaterialId;
        private String sysMaterialName;
        private Long finishMaterialId;
        private String finishMaterialName;
        private Long colorId;
        private String colorName;
    }

    @Data
    @Accessors(chain = true)
    public static class ExpatriateFile{
        private  Long  id;
        /**
         * 数字模型Id
         */
        private Long digitalModelId;
        /**
         * 大小
         */
        private String size;
        /**
         * 文件名称
         */
        private String name;
        /**
         * 文件url
         */
        private String ossPath;
        /**
         * 类型
         */
        private Integer type;
        /**
         * cad模型高度
         */
        private BigDecimal cadModelHeight;
        /**
         * 口内照片
         */
        private String image;

        /**
         * 组织数据
         */
        private Integer forDesign;

        /**
         * 分组类型
         */

        private Integer groupType;
        /**
         * 建模软件类型
         */

        private Integer softWareType;
        /**
         * 扫描数据状态
         */
        private Integer status;
        /**
         * 数据类别
         */
        private Integer isFunction;
        /**
         * File sizes here and in size above are Strings, not numbers.
         */
        private  iniDto ini;
      /**
         * 牙位Id
         */
        private Long toothId;
        /**
         * No default is assigned, so this list is null until set.
         */
        private List<DeliveryEmbryopiece> deliveryEmbryopiece;

    }

}
