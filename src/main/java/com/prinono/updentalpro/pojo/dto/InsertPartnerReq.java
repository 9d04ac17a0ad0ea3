/*
 * Serializable holder with the same fields as InsertPartnerDto (two company ids, memo, customer
 * code, flag and user id), with accessors generated by Lombok.
 */
package com.prinono.updentalpro.pojo.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class InsertPartnerReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId1;

    private Long companyId2;

    private String memo;

    private String customerCode;

    private Boolean isAllowed;

    private Long userId;
}
