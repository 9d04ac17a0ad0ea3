package com.prinono.updentalpro.service.exe;

import java.io.IOException;

/**
 * The save methods write a parameter json under orderPath and launch MeshToolkitsApp. The matching
 * get methods read the result back from that same file, located by the order path.
 */
public interface LinkPicTools {
    /**
     * 根据订单地址目录生成snapshot照片
     *
     * @param orderPath
     */
    int saveSnapshotEx(String orderPath, String upperPath, String lowerPath, String picPath) throws IOException;

    /**
     * 计算【面积和周长】
     *
     * @param orderPath
     * @param aiModelPath
     * @param extendPath
     * @return
     */
    int saveCalculateAreaAndPerimeterEx(String orderPath, String aiModelPath, String extendPath);


    /**
     * 查询【面积和周长】,返回结果
     *
     * @param orderPath
     * @return
     */
    String getCalculateAreaAndPerimeterEx(String orderPath);

    /**
     * 查询【边界框尺寸】,返回结果
     *
     * @param orderPath
     * @return
     */
    String getBoundingBoxDimEx(String orderPath);

    /**
     * 计算【边界框尺寸】
     * @param orderPath
     * @param aiModelPath
     * @param extendPath
     * @return
     */
    int saveBoundingBoxDimEx(String orderPath, String aiModelPath, String extendPath);
}
