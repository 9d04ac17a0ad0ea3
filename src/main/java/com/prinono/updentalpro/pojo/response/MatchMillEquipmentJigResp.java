/*
 * Groups mill jig entries under one equipment sub-model and serial number.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

@Data
public class MatchMillEquipmentJigResp {

    private String subModel;

    private String serial;

    private List<MillEquipmentJigDto> jigs;
}
