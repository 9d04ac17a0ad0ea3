/*
 * Request object naming a cam, order and workspace; Lombok generates accessors.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class ContinueCamReq {

    private Long camId;

    private Long orderId;

    private String workSpace;
}
