package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 订单状态及各阶段完成时间
 */
@Data
public class StatusResp {
    private Integer status;
    private List<Time> time;

    @Data
    @Accessors(chain = true)
    public static class Time {
        /**
         * 阶段序号
         */
        private Long id;
        private Long creatTime;
    }
}
