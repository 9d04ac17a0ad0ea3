/*
 * Lombok data holder pairing a blank id with a jig number.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * 更新jig和blankId
 */
@Data
public class UpdateBlankJigReq {

    private Long blankId;

    private Integer jig;

}
