/*
 * Has the same callback payload as CallBackDto but no softVersion field, and holds the design
 * model files in a Set rather than a List.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.entity.Cam;
import lombok.Data;

import java.util.Set;

@Data
    public class CallbackDtoV2 {

        /**
         * 订单Id
         */
        private Long orderId;
        /**
         * 软件临时文件Id
         */
        private Long softWareTempFileId;

        /**
         * 主机
         */
        private String host;

        /**
         * 设计阶段 true 设计阶段，false 做单阶段
         */
        private Boolean forDesign;

        /**
         * 设计文件数组
         */
        private Set<ModelFileDto> modelList;

        /**
         * 回调条件
         */
        private CallBack callBack;

        /**
         * CAM
         */
        private Cam cam;
}
