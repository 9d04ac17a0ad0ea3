package com.prinono.updentalpro.watchDog.result;

import com.prinono.updentalpro.watchDog.enums.HealthStatus;
import com.prinono.updentalpro.watchDog.enums.RecoveryAction;
import com.prinono.updentalpro.watchDog.enums.WindowsServiceStatus;
import lombok.Builder;
import lombok.Data;

/**
 * 控制台状态快照。
 *
 * <p>
 * 记录某个服务当前的运行状态。
 */
@Data
@Builder
public class WatchDogSnapshot {

    /**
     * 服务 key。
     */
    private String serviceKey;

    /**
     * 服务描述。
     */
    private String description;

    /**
     * Windows 服务名称。
     */
    private String serviceName;

    /**
     * 最近健康状态。
     */
    private HealthStatus healthStatus;

    /**
     * 最近 Windows 服务状态。
     */
    private WindowsServiceStatus windowsServiceStatus;

    /**
     * 当前连续失败次数。
     */
    private int failureCount;

    /**
     * 是否正在恢复。
     */
    private boolean recovering;

    /**
     * 最近检查时间。
     */
    private long lastCheckTime;

    /**
     * 最近恢复时间。
     */
    private long lastRecoverTime;

    /**
     * 最近窗口时间内的恢复次数。
     */
    private int recoverTimesInWindow;

    /**
     * 最近恢复动作。
     */
    private RecoveryAction lastRecoveryAction;

    /**
     * 最近状态说明。
     */
    private String lastMessage;

    /**
     * 最近健康检查结果。
     */
    private HealthCheckResult lastHealthResult;
}
