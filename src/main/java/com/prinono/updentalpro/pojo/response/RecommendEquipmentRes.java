/*
 * Lombok generates accessors, equals and toString for the four fields, and each field stays null
 * until set.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.entity.MillEquipment;
import lombok.Data;

//MillEquipment、silo、jigId、jigName组合为推荐设备Json
@Data
public class RecommendEquipmentRes {
    private MillEquipment equipment;
    private Integer silo;
    private Long jigId;
    private String jigName;
}
