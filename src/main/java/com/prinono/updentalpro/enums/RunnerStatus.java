package com.prinono.updentalpro.enums;

/**
 * 启动任务执行状态
 */
public enum RunnerStatus {

    RUNNING(0),

    SUCCESS(1),

    FAILED(2);

    public final int status;

    RunnerStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
