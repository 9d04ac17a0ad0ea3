package com.prinono.updentalpro.pojo.request;

import lombok.Data;

/**
 * autoCam上传nc文件的进度
 */
@Data
public class AutoCamNcProgressReq {

    private Long autoCamBatchId;

    private Long camId;

    /**
     * 进度
     */
    private Integer progress;
}
