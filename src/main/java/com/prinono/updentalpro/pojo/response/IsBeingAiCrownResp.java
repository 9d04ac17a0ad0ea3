/*
 * Chainable Lombok response whose flag defaults to false, while aiCrownStatus stays null unless
 * set.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class IsBeingAiCrownResp {

    private Boolean isBeingAiCrown = false;

    private Integer aiCrownStatus;

}
