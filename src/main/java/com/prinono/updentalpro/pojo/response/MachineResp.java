/*
 * Pairs a machine id with a prefix, with Lombok-generated accessors.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class MachineResp {

    private Long machineId;

    private String prefix;
}
