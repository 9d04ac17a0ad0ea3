// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.dto;

import lombok.Data;

/**
 * 刀具
 */
@Data
public class KnifeDto {

    private Integer knifeNum;

    private Integer spare;

    private Integer usedTime;

    private Integer serviceLife;
}
