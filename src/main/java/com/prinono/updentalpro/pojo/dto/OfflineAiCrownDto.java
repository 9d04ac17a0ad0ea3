/*
 * Pairs an order id with a start version; both boxed, so either may be null.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class OfflineAiCrownDto {
    private Long orderId;
    private Integer startVersion;
}
