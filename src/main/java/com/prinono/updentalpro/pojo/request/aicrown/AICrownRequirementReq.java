/*
 * Holds an order id, an ifGenre integer, tooth strings and TeethReq entries, with chainable Lombok
 * setters.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class AICrownRequirementReq {
    private Long orderId;
    private Integer ifGenre;
    private List<String> teeth;
    private List<TeethReq> requirement;
}
