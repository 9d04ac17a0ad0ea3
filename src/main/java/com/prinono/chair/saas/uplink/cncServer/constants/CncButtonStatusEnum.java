/*
 * Button status codes 0 to 6, held in a public Integer field named status. No lookup method is
 * provided.
 */
package com.prinono.chair.saas.uplink.cncServer.constants;

public enum CncButtonStatusEnum {
    // 0待上料、1待加工、2加工中、3暂停加工、4加工完成、5加工失败、6暂无其他加工任务

    TO_BE_LOADED(0),
    WAIT_FOR_PROCESSING(1),
    PROCESSING(2),
    PAUSE_PROCESSING(3),
    PROCESSING_COMPLETED(4),
    PROCESSING_FAILURE(5),
    NO_PROCESSING_TASK(6);
    public Integer status;

    CncButtonStatusEnum(Integer status) {
        this.status = status;
    }
}
