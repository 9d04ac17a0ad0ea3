package com.prinono.updentalpro.service.exe;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.util.FileUtil;
import com.prinono.updentalpro.util.WinUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调用 MeshToolkitsApp 生成图片及计算模型参数
 *
 **/
@Service
public class LinkPicToolImpl implements LinkPicTools {

    private static final Logger log = LoggerFactory.getLogger(LinkPicToolImpl.class);

    /**
     * Used only by getMainDirParameters, to load the extension file as a JsonNode.
     */
    @Autowired
    private OSSService ossService;

    @Override
    public int saveSnapshotEx(String orderPath, String upperPath, String lowerPath, String picPath) throws IOException {
        // An IOException from writing the request file propagates out of this method, so the
        // executable is not started when that write fails.
        String jsonPath = constJsonParams(orderPath, upperPath, lowerPath, picPath);
        List<String> params = new ArrayList<>();
        // readKey returns an empty string when the registry value cannot be read, and the
        // executable path then starts with \resources.
        String exePath = RegistryUtil.readKey("SOFTWARE\\UP3D\\SOREAL", "Path");
        params.add(exePath + "\\resources\\app\\public\\webToolkit\\bin\\MeshToolkitsApp.exe");
        params.add("jsonPath=" + jsonPath);
        log.info("启动生成图片,启动参数{}", params);
        WinUtil.run(params);
        // Constant 0: the result of WinUtil.run is not checked, so this says nothing about whether
        // the tool produced the picture.
        return 0;
    }

    @Override
    public int saveCalculateAreaAndPerimeterEx(String orderPath, String aiModelPath, String extendPath) {

        // Unlike saveSnapshotEx, a write failure is only logged inside the helper, so the tool is
        // still launched with this path.
        String jsonPath = calculateAreaAndPerimeterJson(orderPath, aiModelPath, extendPath);
        List<String> params = new ArrayList<>();
        String exePath = RegistryUtil.readKey("SOFTWARE\\UP3D\\SOREAL", "Path");
        params.add(exePath + "\\resources\\app\\public\\webToolkit\\bin\\MeshToolkitsApp.exe");
        params.add("jsonPath=" + jsonPath);
        log.info("启动计算【面积和周长】,启动参数{}", params);
        WinUtil.run(params);
        return 0;
    }

    @Override
    public String getCalculateAreaAndPerimeterEx(String orderPath) {
        // 要读取的JSON文件路径
        String jsonFileName = "parameters_calculateMillArea.json";

        // Same name and folder that calculateAreaAndPerimeterJson writes to, so call this after
        // saveCalculateAreaAndPerimeterEx with the same orderPath.
        String paramJsonPath = orderPath + "\\" + jsonFileName;
        // 创建一个ObjectMapper对象
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // 读取JSON文件并转换为JsonNode对象
            JsonNode rootNode = objectMapper.readTree(new File(paramJsonPath));
            // Only IOException, such as a missing or unparsable file, is caught; it is logged and
            // the method returns null.
            return rootNode.get("result").asText();
        } catch (IOException e) {
            log.error("【getCalculateAreaAndPerimeterEx】读取配置异常:{}", e.getMessage());
        }
        return null;
    }

    @Override
    public String getBoundingBoxDimEx(String orderPath) {

        // 要读取的JSON文件路径
        String jsonFileName = "parameters.json";
        // Pairs with boundingBoxDimJson, which writes parameters.json into this same folder; read
        // it after saveBoundingBoxDimEx ran for this orderPath.
        String paramJsonPath = orderPath + "\\" + jsonFileName;

        // 创建一个ObjectMapper对象
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // 读取JSON文件并转换为JsonNode对象
            JsonNode rootNode = objectMapper.readTree(new File(paramJsonPath));
            return rootNode.get("result").asText();
        } catch (IOException e) {
            log.error("【getBoundingBoxDimEx】读取配置异常:{}", e.getMessage());
        }
        return null;
    }

    @Override
    public int saveBoundingBoxDimEx(String orderPath, String aiModelPath, String extendPath) {
        String jsonPath = boundingBoxDimJson(orderPath, aiModelPath, extendPath);
        List<String> params = new ArrayList<>();
        String exePath = RegistryUtil.readKey("SOFTWARE\\UP3D\\SOREAL", "Path");
        params.add(exePath + "\\resources\\app\\public\\webToolkit\\bin\\MeshToolkitsApp.exe");
        params.add("jsonPath=" + jsonPath);
        log.info("启动计算【边界框尺寸】,启动参数{}", params);
        WinUtil.run(params);
        return 0;
    }

    private static String constJsonParams(String orderPath, String upperPath, String lowerPath, String picPath) throws IOException {
        String jsonFileName = "paramePedestal.json";
        // The snapshot request goes into a genPic subfolder, while the other two requests sit
        // directly in orderPath.
        String paramJsonPath = orderPath + "\\genPic\\" + jsonFileName;
        File jsonfile = new File(paramJsonPath);

        JSONObject generPic = new JSONObject();
        generPic.put("fileVersion", "1.0");
        generPic.put("functionName", "generateRenderImage");

        List<String> parameters = new ArrayList<>();
        // Both meshes travel in one parameter joined by a pipe, e.g. U.stl and L.stl give
        // "U.stl|L.stl"; the positions are fixed: meshes, an empty slot, 895, 557, then the output
        // picture path.
        parameters.add(upperPath + "|" + lowerPath);
        parameters.add("");
        parameters.add("895");
        parameters.add("557");
        parameters.add(picPath);

        generPic.put("parameters", parameters);
        // The number 0 here, while the other two requests write the string "0".
        generPic.put("returnValue", 0);

        FileUtil.writeToFile(generPic.toJSONString(), jsonfile);

        return paramJsonPath;
    }

    /**
     * 计算 【面积和周长】 参数json
     *
     * @param orderPath
     * @param aiModelPath
     * @param extendPath
     * @return
     */
    private String calculateAreaAndPerimeterJson(String orderPath, String aiModelPath, String extendPath) {
        String jsonFileName = "parameters_calculateMillArea.json";
        String paramJsonPath = orderPath + "\\" + jsonFileName;
        File jsonfile = new File(paramJsonPath);

        JSONObject generPic = new JSONObject();
        generPic.put("fileVersion", "1.0");
        generPic.put("functionName", "calculateAreaAndPerimeter");

        // The returned list is mutable and holds only the mainDir values, so the model path
        // appended next always comes last.
        List<String> parameters = getMainDirParameters(extendPath);

        // 网格模型路径
        parameters.add(aiModelPath);

        generPic.put("parameters", parameters);
        generPic.put("returnValue", "0");
        try {
            FileUtil.writeToFile(generPic.toJSONString(), jsonfile);
        } catch (IOException e) {
            log.error("【calculateAreaAndPerimeter】参数json文件写入失败！！");
        }
        return paramJsonPath;
    }


    /**
     * 计算 【边界框尺寸】 参数json
     *
     * @param orderPath
     * @param aiModelPath
     * @param extendPath
     * @return
     */
    private String boundingBoxDimJson(String orderPath, String aiModelPath, String extendPath) {
        String jsonFileName = "parameters.json";
        String paramJsonPath = orderPath + "\\" + jsonFileName;
        File jsonfile = new File(paramJsonPath);

        JSONObject generPic = new JSONObject();
        generPic.put("fileVersion", "1.0");
        generPic.put("functionName", "boundingBoxDim");

        List<String> parameters = getMainDirParameters(extendPath);

        // 网格模型路径
        parameters.add(aiModelPath);

        generPic.put("parameters", parameters);
        generPic.put("returnValue", "0");
        try {
            FileUtil.writeToFile(generPic.toJSONString(), jsonfile);
        } catch (IOException e) {
            log.error("【boundingBoxDim】参数json文件写入失败！！");
        }
        return paramJsonPath;
    }

    /**
     * 解析扩展文件 mainDir 参数
     *
     * @param extendPath
     * @return
     */
    @NotNull
    private List<String> getMainDirParameters(String extendPath) {
        // Two extension-file layouts are handled: a modelExtensionList array, of which only
        // element 0 is read, or a top-level mainDir.
        JsonNode jsonNode = ossService.getJsonNodeByPathV2(extendPath);
        List<String> parameters = new ArrayList<>();
        // 判断是哪个版本的扩展文件
        if (jsonNode.has("modelExtensionList")) {
            JsonNode modelExtension = jsonNode.get("modelExtensionList");
            //只读取第一个modelExtension 的 mainDir字段
            JsonNode mainDirNode = modelExtension.get(0).get("mainDir");
            // A missing or non-array mainDir leaves the list empty, and the request then carries
            // only the model path.
            if (mainDirNode != null && mainDirNode.isArray()) {
                // 【mainDir】
                for (JsonNode node : mainDirNode) {
                    // asDouble plus string concatenation normalises each value, e.g. a node 1
                    // becomes "1.0", and non-numeric text becomes "0.0".
                    parameters.add(node.asDouble() + "");
                }
            }
            log.info("从新扩展文件中解析出mainDir{}", parameters);
        } else {
            //获取旧版本【mainDir】
            JsonNode mainDirNode = jsonNode.get("mainDir");
            if (mainDirNode != null && mainDirNode.isArray()) {
                // 【mainDir】
                for (JsonNode node : mainDirNode) {
                    parameters.add(node.asDouble() + "");
                }
            }
            log.info("从旧扩展文件中解析出mainDir{}", parameters);
        }
        return parameters;
    }
}
