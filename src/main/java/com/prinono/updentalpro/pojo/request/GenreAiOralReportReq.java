/*
 * Request payload for generating an AI oral-scan report, pairing a version string with one nested
 * task message.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 类说明：AI口扫生成接口入参对象
 */
@Data
public class GenreAiOralReportReq {

    /**
     * 版本号
     */
    private String version;

    /**
     * 任务消息
     */
    private TaskMsg taskMsg;

    /**
     * Static, so it can be created without an enclosing GenreAiOralReportReq instance.
     */
    @Data
    public static class TaskMsg{
        /**
         * 订单ID
         */
        private Long orderId;

        /**
         * agent电脑路径
         */
        private String dir;

        /**
         * 口扫类型
         */
        private String oralScanType;
    }
}
