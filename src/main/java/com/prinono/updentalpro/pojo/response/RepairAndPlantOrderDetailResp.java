package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.entity.Attachment;
import lombok.Data;

import java.util.List;

/**
 * Detail response for one order. The list fields are not initialised, so they stay null rather
 * than empty until set; check them before iterating.
 */
@Data
public class RepairAndPlantOrderDetailResp {

    /**
     * 备注
     */
    private String remark;

    /**
     * 牙槽帽类型
     * <p>0 M+粘接
     * <p>1 M+螺丝
     * <p>2 M+粘接+螺丝
     */
    private Integer ifGenre;

    /**
     * 修复种植牙
     */
    private List<ToothResp> toothList;

    /**
     * 修复种植附件列表
     */
    private List<Attachment> repairAndPlantAttachmentList;


    /**
     * NC订单列表
     */
    private List<OrderNcResp>  orderNcRespList;
}
