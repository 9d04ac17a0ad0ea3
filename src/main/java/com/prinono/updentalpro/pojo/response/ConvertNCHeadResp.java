/*
 * Holds equipment type, silo code, screenshot string and blank entries.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ConvertNCHeadResp {

    private Integer equipmentType;

    /**
     * Starts as an empty list, not null.
     */
    private List<NcBlankResp> NcBlankList = new ArrayList<>();

    private Integer siloCode;

    private String embryopieceScreenshot;

}
