/*
 * Serializable search criteria for a partner company, namely its name, id and type, with
 * Lombok-generated accessors.
 */
package com.prinono.updentalpro.pojo.dto;

import java.io.Serializable;
import lombok.Data;

@Data
public class SearchPartnerDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String companyinfoName;

    //公司id
    private Long companyinfoId;

    //公司类型
    private String companyinfoType;
}
