/*
 * Carries the parameters for an order's files; Lombok generates accessors, and its setters return
 * the object so calls can chain.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class OrderFilesReq {

    private Long orderId;

    private String rootPath;

    private Boolean forExport = false;

    private String occlusalRelationship;

}
