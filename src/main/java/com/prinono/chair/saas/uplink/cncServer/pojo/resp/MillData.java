/*
 * Pairs a waiting mill queue count with an equipment count for one response.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.resp;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MillData {

    private Integer waitMillQueueNum;

    private Integer equipmentNum;

}
