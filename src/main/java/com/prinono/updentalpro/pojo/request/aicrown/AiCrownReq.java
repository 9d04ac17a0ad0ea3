/*
 * Holds an order id with three generation parameter sets, for crown, inlay and veneer; NotNull
 * marks each set as required under bean validation.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AiCrownReq {

    private Long orderId;

    @NotNull
    private AiCrownOrderReq.AICrownGenerateParameterDto crown;

    @NotNull
    private AiCrownOrderReq.AICrownGenerateParameterDto inlay;

    @NotNull
    private AiCrownOrderReq.AICrownGenerateParameterDto veneer;


}
