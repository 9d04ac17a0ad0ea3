/*
 * Bundles CreateOrderStyleTypeResp and CreateOrderMaterialClassResp lists; none has an
 * initializer, so each getter returns null until its setter runs.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

@Data
public class CreateOrderInformation {
    private List<CreateOrderStyleTypeResp> commonStyleTypes;
    private List<CreateOrderStyleTypeResp> unCommonStyleTypes;

    private List<CreateOrderMaterialClassResp> commonMaterialDtos;
    private List<CreateOrderMaterialClassResp> umCommonMaterialDtos;
    private List<CreateOrderMaterialClassResp> sysMaterialDtos;


}
