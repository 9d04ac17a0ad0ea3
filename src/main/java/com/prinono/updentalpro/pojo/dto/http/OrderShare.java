/*
 * Nests share data three levels deep: an order holds groups, each group holds models, and each
 * level has its own fields. Chained Lombok setters return this, so objects can be built fluently.
 */
package com.prinono.updentalpro.pojo.dto.http;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class OrderShare {
    private Long orderId;
    private String patientName;
    /**
     * Integer, while the nested model list uses gmtCreate.
     */
    private Integer gmtCreated;
    private String url;
    private Boolean isSharing;
    private List<ShareInfo> modelGroup;

    @Data
    @Accessors(chain = true)
    public static class ShareInfo{
        private Long groupId;
        private List<ShareModelResp> modelList;
        private Integer groupType;

        @Data
        @Accessors(chain = true)
        public static class ShareModelResp{
            private String modelId;
            private String modelName;
            private Integer gmtCreate;
            private String downloadUrl;
            /**
             * Per-model flag, kept apart from the order-level isSharing.
             */
            private Boolean isSharing;
        }
    }
}
