package com.prinono.updentalpro.service;

import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.entity.WorkFlow;

import java.util.List;

/**
 * Workflow records per order. startSoftWare and endSoftWare mark a software's start and end time
 * under a record type. addToothWorkFlow starts a tooth workflow for a list of index values.
 */
public interface WorkFlowService {
    /**
     * 功能描述:根据订单id获取工作流记录
     *
     * @param orderId
     * @return java.util.List<com.prinono.updentalpro.pojo.entity.WorkFlow>
     **/
    List<WorkFlow> getWorkFlowList(Long orderId);

    /**
     * Second variant of getWorkFlowList for the same order id, returning the same entity type.
     */
    List<WorkFlow> getWorkFlowListV2(Long orderId);

    /**
     * 功能描述:标记软件的结束时间
     *
     * @param orderId
     * @param flowRecordTypeType
     * @return void
     **/
    void endSoftWare(Long orderId, FlowRecordTypeEnum flowRecordTypeType);

    /**
     * 功能描述:标记软件的开始时间
     *
     * @param orderId
     * @param flowRecordTypeType
     * @return void
     **/
    void startSoftWare(Long orderId, FlowRecordTypeEnum flowRecordTypeType);

    /**
     * 功能描述:指定某个软件开始执行牙齿工作流
     *
     * @param orderId
     * @param indexOdds
     * @param flowRecordTypeType
     * @return void
     **/
    void addToothWorkFlow(Long orderId, List<String> indexOdds, FlowRecordTypeEnum flowRecordTypeType);

    /**
     * 功能描述:获取最后一次建模的分类
     *
     * @param orderId
     * @return java.lang.Integer
     **/
    Integer getLastDesignSoftWare(Long orderId);
}
