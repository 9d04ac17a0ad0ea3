/*
 * Groups the blank filter options: shape codes, material entries and specification strings.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Each list starts empty, so an unfilled instance serializes as [] rather than null.
 */
@Data
public class PageBlankConditionResp {

    /**
     * 牙片形状
     */
    private List<Integer> shapes = new ArrayList<>();

    /**
     * 材质信息
     */
    private List<PageBlankMaterialResp> materials = new ArrayList<>();

    /**
     * 规格列表
     */
    private List<String> specifications = new ArrayList<>();

}
