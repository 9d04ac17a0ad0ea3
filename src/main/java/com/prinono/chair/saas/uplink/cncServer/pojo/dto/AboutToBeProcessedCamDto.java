/*
 * Holds a cam that is waiting to be processed, with chained setters. Each of its three collections
 * starts empty rather than null, so a new instance can be filled without null checks.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Data
@Accessors(chain = true)
public class AboutToBeProcessedCamDto<T extends EmbryopieceDto> {
    private Long camId;
    private String camOtherName ;
    private String materialTrayScreenShot;
    private Integer camStatus;
    private Boolean isCharge;
    private Integer siloCode;

    /**
     * The class parameter fixes the element type, which can be any EmbryopieceDto subtype.
     */
    private List<T> embryopieces = new ArrayList<>();

    private List<NCDto> ncList = new ArrayList<>();


    /**
     * Because this is a set, duplicate picture strings are kept once.
     */
    private Set<String> pictures = new HashSet<>();
}
