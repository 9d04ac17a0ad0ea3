package com.prinono.updentalpro.pojo.response.library;

import lombok.Data;

import java.util.List;

/**
 * 夹具支持的坯料形状及材质
 */
@Data
public class ShapeMaterialDto {
    /**
     * 坯料形状
     */
    private String shape;
    /**
     * 材质名称列表
     */
    private List<String> materials;
}
