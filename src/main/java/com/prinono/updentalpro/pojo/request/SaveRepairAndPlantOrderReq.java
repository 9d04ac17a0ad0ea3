/*
 * Repair or implant section of an order: special requirements, restoration kind, product category
 * codes, affected teeth, and full or partial dentition type.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.ToothConversionOldDto;
import lombok.Data;

import java.util.List;

@Data
public class SaveRepairAndPlantOrderReq {

    /**
     * 特殊要求
     */
    private String remark;

    /**
     * 修复种类
     */
    private Integer ifGenre;

    /**
     * 产品类目
     */
    private List<Integer> preScanItem;

    /**
     * 牙齿列表
     */
    private List<ToothConversionOldDto> toothList;

    /**
     * 牙列种类：1-全口，2-局部
     */
    private Integer dentitionType;

}
