/*
 * Carries the data needed to start a denture design order: the order id, version and local paths,
 * integer-coded process and method choices, patient details in a nested type, picture and model
 * file lists, milling strategies and the redesign marker. Lombok @Data generates getters, setters,
 * equals, hashCode and toString for the outer class and the nested class.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import lombok.Data;

import java.util.List;

@Data
public class StartDentureOrderData {

    /**
     * Boxed Long, so the id stays null until it is set.
     */
    private Long orderId;

    /**
     * 写入版本
     */
    private String version;

    /**
     * 存放本地资源 路径
     */
    private String resource;

    /**
     * 工作区间
     */
    private String workSpace;

    /**
     * 咬合平面流程
     */
    private Integer biteRimsProcess;

    /**
     *  制作流程
     */
    private Integer productionProcess;

    /**
     * 铣削方式
     */
    private Integer millMethod;

    /**
     * 设计模式
     */
    private Integer designMethod;

    /**
     * 制作项目
     */
    private Integer productionItem;

    /**
     * 订单基础信息
     */
    private OrderInformation orderInformation;

    /**
     * 患者照片
     */
    private List<String> patientPics;

    /**
     * 外观模型
     */
    private List<String> extFiles;

    /**
     * 铣削策略
     */
    private List<UpCamStrategyMachines> strategyMachines;

    /**
     * 返设计标识
     */
    private Integer orderRestart;

    /**
     * Static nested, so it can be built without an outer instance. Gender is an Integer code and
     * birth is a Long, not a date type; their encodings are not defined here.
     */
    @Data
    public static class OrderInformation{
        /**
         * 患者姓名
         */
        private String patientName;

        /**
         * 医生
         */
        private String doctor;

        /**
         * 病例号
         */
        private String medicalNumber;

        /**
         * 性别
         */
        private Integer gender;

        /**
         * 出生
         */
        private Long birth;

        /**
         * 备注
         */
        private String notes;

        /**
         * 主诉
         */
        private String chiefComplaint;

        /**
         * 方案描述
         */
        private String schemeDescription;
    }
}
