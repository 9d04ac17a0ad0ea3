package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * dentitionType is a wrapper Integer, so it stays null when unset.
 */
@Data
public class RepairAndPlantOrderPageResp {

    private String toothByStyleType;

    /**
     * 牙列类型
     * <p><p>1为single - 单颗
     * <p>2为adjacent - 邻牙</>
     * <p>3为bound - 跨度</>
     */
    private Integer dentitionType;
}
