package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.response.DesignSoftWareResp;

import java.util.List;

/**
 * Tracks which temp files were last saved for download per order and software type.
 */
public interface SoftWareTempFileService {
    DesignSoftWareResp getDesignSoftWare(Long orderId);

    /**
     * 功能描述:保存最后的softWare的下载文件
     *
     * @param orderId
     * @param softWareType
     * @param downLoadTempIds
     * @return java.lang.Long
     **/
    Long saveSoftWareTempFile(Long orderId, Integer softWareType, List<Long> downLoadTempIds);
}
