/*
 * Holds an equipment id and a keepMemory flag, with chained setters.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import javax.validation.constraints.NotNull;

@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class UpdateAndReturnReq {

    /**
     * False unless set, so it is never null by default.
     */
    private Boolean keepMemory = false;

    /**
     * Checked only when bean validation runs on the request.
     */
    @NotNull(message = "equipmentId不能为空")
    private Long equipmentId;

}
