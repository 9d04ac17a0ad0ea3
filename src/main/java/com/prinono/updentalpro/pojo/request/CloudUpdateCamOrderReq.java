/*
 * Request object naming a cam order, a type, file model ids and a staff id.
 */
package com.prinono.updentalpro.pojo.request;

import java.util.List;

import lombok.Data;

@Data
public class CloudUpdateCamOrderReq {

    private Long camOrderId;

    private Integer type;

    private List<Long> fileModelIds;

    private Long staffId;

}
