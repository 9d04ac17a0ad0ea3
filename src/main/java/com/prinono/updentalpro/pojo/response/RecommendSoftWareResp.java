/*
 * Response object telling whether one software product type is recommended, with a failure code
 * and reason when it is not, plus recency, an AI crown count, registry data and an authorization
 * flag.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.SysRegistrysDto;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@NoArgsConstructor
@ToString
public class RecommendSoftWareResp {
    private String productType;

    //是否推荐
    private Boolean isSuggest;

    /**
     * 不推荐的代码
     */
    private Integer reasonForFailureCode;

    //不推荐原因描述
    private String reasonForFailure;

    //是否是最近使用的
    private Boolean isRecent;

    private Integer aiCrownCount;

    private Long registryId;

    /**
     * Starts as true, and the four-argument constructor does not touch it.
     */
    private Boolean haveAuth = Boolean.TRUE;

    private List<SysRegistrysDto> sysRegistrys;

    /**
     * Reason, count and registry list stay null here.
     */
    public RecommendSoftWareResp(String productType, Boolean isSuggest, Boolean isRecent, Long registryId) {
        this.productType = productType;
        this.isSuggest = isSuggest;
        this.isRecent = isRecent;
        this.registryId = registryId;
    }
}
