/*
 * Request body for updating queue entries by id; Lombok generates chained accessors, and bean
 * validation rejects a null type.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.req;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class UpdateCncQueueReq {

    /**
     * Not validated, so it may be null or empty.
     */
    private List<Long> ncQueueIds;

    @NotNull(message = "type不能为空")
    private Integer type;

    private String hardwareCode;

    private Long equipmentId;

    private Integer siloCode;

}
