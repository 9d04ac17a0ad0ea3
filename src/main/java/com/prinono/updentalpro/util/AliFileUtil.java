/*
 * Takes the last path segment of a file path that may be URL-encoded, and returns the text error
 * for a blank path.
 */
package com.prinono.updentalpro.util;

import java.net.URLDecoder;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class AliFileUtil {

    private static final Logger log = LoggerFactory.getLogger(AliFileUtil.class);

    //从阿里实际文件地址中获取文件名字
    public static String getFileNameByPath(String path)
    {
        //如果文件地址不存在
        if(StringUtils.isBlank(path)){
            return "error";
        }
        String decodedPath;
        try
        {
            // For example dir/my%20file.png decodes to dir/my file.png and yields my file.png; if
            // decoding throws, the last segment of the undecoded path is returned instead.
            decodedPath = URLDecoder.decode(path, "UTF-8");
            return splitPathGetFileName(decodedPath);
        }
        catch (Exception ignore)
        {
            log.info("路径url转码失败,直接返回原路径最后一级");
            return splitPathGetFileName(path);
        }
    }

    private static String splitPathGetFileName(String path)
    {
        String[] pathArr = path.split("/");
        return pathArr[pathArr.length - 1];
    }


}
