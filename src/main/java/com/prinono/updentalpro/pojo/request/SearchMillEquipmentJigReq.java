/*
 * Search filter for mill equipment jigs by sub-category code and unique serial code.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class SearchMillEquipmentJigReq {

    /**
     * 子分类code
     */
    private String subModel;

    /**
     * 唯一code
     */
    private String serial;

}
