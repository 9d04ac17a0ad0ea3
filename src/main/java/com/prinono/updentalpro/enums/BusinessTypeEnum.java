package com.prinono.updentalpro.enums;

/**
 * 同步任务的业务类型
 */
public enum BusinessTypeEnum {

    /**
     * 口扫文件同步
     */
    INTRAORAL_FILE_SYNC(1);

    private final Integer msgType;

    BusinessTypeEnum(Integer msgType) {
        this.msgType = msgType;
    }

    public Integer getMsgType() {
        return msgType;
    }
}
