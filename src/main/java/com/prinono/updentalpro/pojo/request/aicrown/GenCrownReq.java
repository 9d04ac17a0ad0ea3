/*
 * Carries an order, root path, start version and WebSocket session id for crown generation, plus
 * three parameter groups.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class GenCrownReq {
    private Long orderId;
    private String rootPath;
    private Integer startVersion;
    private String webSocketSid;
    /**
     * Crown, inlay and veneer share one parameter type, and each must be non-null once the bean is
     * validated.
     */
    @NotNull
    private AiCrownOrderReq.AICrownGenerateParameterDto crown;
    @NotNull
    private AiCrownOrderReq.AICrownGenerateParameterDto inlay;
    @NotNull
    private AiCrownOrderReq.AICrownGenerateParameterDto veneer;
}
