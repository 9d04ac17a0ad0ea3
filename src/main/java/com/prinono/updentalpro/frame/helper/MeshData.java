package com.prinono.updentalpro.frame.helper;

import lombok.Data;

/**
 * 三角网格数据
 */
@Data
public class MeshData {

    /**
     * 顶点坐标, 每顶点 x,y,z
     */
    private float[] positions;

    /**
     * 顶点法向, 可为空
     */
    private float[] normals;

    /**
     * 顶点颜色 r,g,b (0-1), 可为空
     */
    private float[] colors;

    /**
     * 纹理坐标 u,v, 按顶点或按面角点, 可为空
     */
    private float[] texCoords;

    /**
     * 三角面顶点索引
     */
    private int[] indices;

    /**
     * 纹理图片文件名, 可为空
     */
    private String textureName;

    public int getVertexCount() {
        return positions.length / 3;
    }

    public int getFaceCount() {
        return indices.length / 3;
    }
}
