/*
 * Response holding an authorization result plus the material names and style types that failed
 * authorization.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.Collection;

@Data
public class CamAuthResp {

    /**
     * 是否授权
     */
    private Boolean authResult;

    /**
     * 授权失败的材料名称
     */
    private Collection<String> unsupportedMaterialNames;

    /**
     * 授权失败的款式类型
     */
    private Collection<Integer> unsupportedStyleTypes;

}
