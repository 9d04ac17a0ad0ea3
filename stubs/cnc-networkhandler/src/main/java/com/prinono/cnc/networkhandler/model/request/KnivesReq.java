// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.request;

import com.prinono.cnc.networkhandler.model.dto.KnifeDto;

import java.util.List;

import lombok.Data;

/**
 * 刀具信息
 */
@Data
public class KnivesReq {

    private String hardwareCode;

    private Boolean autoChange;

    private List<KnifeDto> knives;
}
