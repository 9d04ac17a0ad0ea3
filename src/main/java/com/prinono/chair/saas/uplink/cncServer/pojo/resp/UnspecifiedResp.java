/*
 * Response bean pairing a cam and its equipment with a list of nested Nc entries; Lombok generates
 * the accessors, and chained setters return the object for fluent building.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class UnspecifiedResp {

    private Long camId;

    private String camName;

    private Long equipmentId;

    private Integer equipmentType;

    private List<Nc> nc;


    @Data
    @Accessors(chain = true)
    public static class Nc{

        private Long ncId;

        private String ncName;

        private String couldPath;


    }

}
