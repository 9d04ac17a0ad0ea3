package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.TeethDetailDto;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 基础排单对象
 */
@Data
@Accessors(chain = true)
public class BaseOrderSendReq {
    /** 托管交易信息id */
    private Long tradeinfoId;
    /** 指定驻外公司 */
    private Long expatriateCompany;
    /** 送达时间 */
    private Integer deliveryTime;
    /** 指定驻外公司 */
    private String expatriateCompanyName;
    /** 加工内容（综合或单个） */
    private Integer content;
    /** 备注信息 */
    private String remarks;
    /** 加工内容 */
    private List<TeethDetailDto> toothList;
    /** 下单来源 */
    private Integer source;
}
