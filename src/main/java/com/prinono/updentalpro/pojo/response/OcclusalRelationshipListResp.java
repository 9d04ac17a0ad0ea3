/*
 * Carries the list of occlusal relationship options together with the one currently in use.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 咬合关系列表响应信息
 */
@Data
@NoArgsConstructor
public class OcclusalRelationshipListResp {
    /**
     * 咬合关系列表
     */
    private List<String> occlusalRelationshipList;
    /**
     * 当前的咬合关系
     */
    private String current;

    /**
     * Stores both references as given, without copying the list or checking that current appears
     * in it.
     */
    public OcclusalRelationshipListResp(List<String> occlusalRelationshipList, String current) {
        this.occlusalRelationshipList = occlusalRelationshipList;
        this.current = current;
    }
}
