/*
 * Carries the data a software callback posts back for an order. Validation requires the software
 * type, order ID and model list, and two of these fields feed workflow parameters.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class BaseCallBack{

    //软件类型
    @NotNull
    @WorkFlowParameter(WorkFlowParameter.Parameter.softWareType)
    private Integer softWareType;

    @NotNull
    //订单ID
    @WorkFlowParameter(WorkFlowParameter.Parameter.orderId)
    private Long orderId;

    @NotNull
    //模型设计数据
    private List<ModelFileDto> modelList;
    //软件临时文件ID
    private Long softWareTempFileId;

    private String host ;
}
