/*
 * Wraps one string field, encryption; Lombok @Data generates its getter and setter.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class GetStartCamParamReq {
    private String encryption;
}
