/*
 * Holds a batch ID and a fill-hole flag, with Lombok-generated constructors and accessors.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ResetBatchDto {
    private Long batchId;

    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    private Boolean isFillHole;
}
