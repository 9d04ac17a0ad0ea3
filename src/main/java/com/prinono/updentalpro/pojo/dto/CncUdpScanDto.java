/*
 * Holds what a UDP scan reports for one CNC host, including its list of equipment entries.
 */
package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class CncUdpScanDto {

    private String ip;

    private int port;

    private String hostname;

    private String connectedHostname;

    private String lastConnectedServiceId;

    /**
     * Boxed, so it stays null when unset, whereas the int port defaults to 0.
     */
    private Boolean isConnectedLocal;

    private String type;

    private String ver;

    private String cncMark;

    private List<CncUdpScanEquipmentDto> equipments;
}
