/*
 * Carries three string fields; Lombok @Data generates getters, setters, equals and hashCode.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class EncryptTestReq {
    private String usmgPath;
    private String dllPath;
    private String auth;

}
