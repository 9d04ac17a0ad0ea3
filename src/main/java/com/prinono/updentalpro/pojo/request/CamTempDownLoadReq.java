/*
 * Request object holding order, cam, workspace and batch ids; Lombok generates accessors.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class CamTempDownLoadReq {

    private Long orderId;

    private Long camId;

    private String workspace;

    private Long autoCamBatchId;
}
