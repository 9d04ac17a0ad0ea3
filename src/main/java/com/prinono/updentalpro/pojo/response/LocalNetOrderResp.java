/*
 * Chainable Lombok response carrying a chair order id and a map from Long keys to Long values.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Map;

@Data
@Accessors(chain = true)
public class LocalNetOrderResp {

    private Long chairOrderId;
    private Map<Long, Long> toothIdMap;
}
