/*
 * Carries a third-party order creation request as a Lombok data object: base order, style units,
 * scan file, technique type, email, materials, machines, ColorMap entries and receiving company
 * id. No list is initialised, so each stays null until it is set.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.third.ThirdBaseOrderDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdMachineDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdMaterialDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdModelFileDto;
import com.prinono.updentalpro.pojo.dto.third.ThirdStyleUnitDto;
import lombok.Data;

import java.util.List;

@Data
public class ThirdOrderCreateReq {
    private ThirdBaseOrderDto baseOrder;
    private List<ThirdStyleUnitDto> styleUnits;
    private ThirdModelFileDto scanFile;

    private Integer techType;
    private String email;
    private List<ThirdMaterialDto> materials;
    private List<ThirdMachineDto> machines;
    private List<ColorMap> colors;
    /**接收订单的id*/
    private Long receiveCompanyId;


}
