/*
 * Holds an equipment ID and a flag, with chained Lombok setters.
 */
package com.prinono.updentalpro.dataSync.entity;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AutoSkipUnconfirm {
    private Long equipmentId;
    private Boolean keepMemory = false;
}
