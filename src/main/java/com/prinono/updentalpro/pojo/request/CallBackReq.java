package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.CallBack;
import com.prinono.updentalpro.pojo.dto.ModelFileDto;
import lombok.Data;

import java.util.List;

/**
 * 定制程序回调参数
 */
@Data
public class CallBackReq {
    /** 设计软件类型 */
    private Integer softWareType;

    /** 订单id */
    private Long orderId;

    /** 服务器地址 */
    private String host;

    /**
     * 是否为设计环节
     */
    private Integer forDesign;

    /** 模型信息列表 */
    private List<ModelFileDto> modelList;

    /**
     * 回调信息
     */
    private CallBack callBack;
}
