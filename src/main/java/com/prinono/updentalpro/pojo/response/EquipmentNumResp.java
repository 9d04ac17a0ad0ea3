/*
 * Chained-setter response that carries a mill equipment type code, its name and a count.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class EquipmentNumResp {


    private Integer millEquipmentType;
    private String sysMillEquipmentName;
    private Integer num;
}
