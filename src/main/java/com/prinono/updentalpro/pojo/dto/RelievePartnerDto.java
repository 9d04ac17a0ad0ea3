/*
 * Serializable holder of two company IDs plus a relieve company ID, with Lombok-generated
 * accessors, equals and hashCode.
 */
package com.prinono.updentalpro.pojo.dto;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RelievePartnerDto implements Serializable {


    private static final long serialVersionUID = 1L;


    private Long companyId1;

    /**
     * Only this ID carries a non-null constraint, so the other two may be null.
     */
    @NotNull(message = "企业ID2不能为空")
    private Long companyId2;

    private Long relieveCompanyId;
}
