/*
 * Response bean describing one piece of equipment for CAD/CAM, with Lombok @Data generating
 * accessors. It nests the equipment's jigs and strategy machines as lists.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.prinono.updentalpro.pojo.dto.UpCamStrategyMachines;
import lombok.Data;

import java.util.List;

@Data
public class EquipmentsForCadCamRes {
    private Long     id               ;
    private Long     equipmentId      ;
    private String   equipmentName    ;
    private Integer  workStatus       ;
    private Long     sysEquipmentModelId;
    private String   subModel          ;
    private String   equipmentModel    ;
    private String   path              ;
    private String   serial            ;
    /**
     * Both lists stay null until set, because nothing here initializes them.
     */
    private List<JigForCadCamRes> jig              ;
    private List<UpCamStrategyMachines> strategyMachines;
}
