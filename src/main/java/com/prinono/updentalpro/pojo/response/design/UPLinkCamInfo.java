/*
 * Response holder grouping per-tooth material entries with origin, path, callback type and
 * strategy-machine records; Lombok @Data generates its accessors.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import lombok.Data;

import java.util.List;

@Data
public class UPLinkCamInfo {

    private List<MaterialColorResp> toothList;

    private String origin;

    private String path;


    private String ncCallBackType;

    private List<UpCamStrategyMachines> strategyMachines;

    /**
     * Static nested, so entries need no enclosing instance.
     */
    @Data
    public static class MaterialColorResp {
           private String tooth;
           private String color;
           private String material;
           private Long materialId;
    }


}
