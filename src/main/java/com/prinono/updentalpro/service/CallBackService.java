package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.request.UploadTempReq;

/**
 * 用于处理Nc返回的数据
 */
public interface CallBackService {
    /**
     * 引擎回调
     * @param content
     * @return
     */
    Boolean callBack(String content);


    /**
     * 上传临时文件
     * @param uploadTempReq
     * @return
     */
    Boolean uploadTemp(UploadTempReq uploadTempReq);

}
