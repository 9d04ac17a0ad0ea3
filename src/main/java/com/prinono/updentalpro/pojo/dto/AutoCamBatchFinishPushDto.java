/*
 * Carries an order id and a real-machine flag as a push payload.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class AutoCamBatchFinishPushDto {
    private Long orderId;
    private Boolean isRealMachine;
}
