/*
 * Pairs an isOnlyOral flag with a list of ProcessDetail entries, using chainable setters.
 */
package com.prinono.updentalpro.pojo.entity;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class CreateOrderProcess {
    private Integer isOnlyOral;
    private List<ProcessDetail> process;
}
