package com.prinono.updentalpro.watchDog.service;

import com.prinono.updentalpro.watchDog.checker.ServiceHealthCheckerRouter;
import com.prinono.updentalpro.watchDog.enums.HealthStatus;
import com.prinono.updentalpro.watchDog.enums.RecoveryAction;
import com.prinono.updentalpro.watchDog.enums.WindowsServiceStatus;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties.WatchServiceConfig;
import com.prinono.updentalpro.watchDog.result.HealthCheckResult;
import com.prinono.updentalpro.watchDog.result.ServiceRuntimeState;
import com.prinono.updentalpro.watchDog.result.WatchDogSnapshot;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

/**
 * 服务看门狗: 定时做健康检查, 连续失败达到阈值后启动/重启对应的 Windows 服务
 */
@Service
@RequiredArgsConstructor
public class ServiceWatchdogService {

    private static final Logger log = LoggerFactory.getLogger(ServiceWatchdogService.class);

    /**
     * sc query 输出中的状态, 如 "STATE : 4  RUNNING"(中文系统标签为"状态")
     */
    private static final Pattern SC_STATE = Pattern.compile("\\d\\s+(STOPPED|START_PENDING|STOP_PENDING|RUNNING|CONTINUE_PENDING|PAUSE_PENDING|PAUSED)\\b");

    private static final long WAIT_STEP_MS = 1000L;

    private final ServiceWatchdogProperties properties;

    private final ServiceHealthCheckerRouter checkerRouter;

    private final Map<String, ServiceRuntimeState> states = new ConcurrentHashMap<>();

    private volatile long lastCheckAllTime;

    /**
     * 按检查间隔检查所有启用的服务, 必要时恢复
     */
    public void checkAll() {
        long now = System.currentTimeMillis();
        if (now - lastCheckAllTime < properties.getCheckIntervalMs()) {
            return;
        }
        lastCheckAllTime = now;
        properties.getServices().forEach((serviceKey, config) -> {
            if (!config.isEnabled()) {
                return;
            }
            ServiceRuntimeState state = stateOf(serviceKey);
            if (state.isRecovering()) {
                return;
            }
            HealthCheckResult result = check(serviceKey, config, state, false);
            if (!result.isUp() && state.getFailureCount() >= config.getFailureThreshold()) {
                recover(serviceKey, config, state, false);
            }
        });
    }

    public HealthCheckResult checkOneNow(String serviceKey) {
        return check(serviceKey, configOf(serviceKey), stateOf(serviceKey), true);
    }

    /**
     * 手动恢复, 不受冷却时间和窗口次数限制
     */
    public boolean manualRecover(String serviceKey) {
        return recover(serviceKey, configOf(serviceKey), stateOf(serviceKey), true);
    }

    public Map<String, WatchDogSnapshot> snapshots() {
        long now = System.currentTimeMillis();
        Map<String, WatchDogSnapshot> snapshots = new LinkedHashMap<>();
        properties.getServices().forEach((serviceKey, config) -> {
            ServiceRuntimeState state = stateOf(serviceKey);
            HealthCheckResult last = state.getLastHealthResult();
            snapshots.put(serviceKey, WatchDogSnapshot.builder()
                    .serviceKey(serviceKey)
                    .description(config.getDescription())
                    .serviceName(config.getServiceName())
                    .healthStatus(last == null ? HealthStatus.UNKNOWN : last.getStatus())
                    .windowsServiceStatus(queryStatus(config.getServiceName()))
                    .failureCount(state.getFailureCount())
                    .recovering(state.isRecovering())
                    .lastCheckTime(last == null ? 0L : last.getCheckTime())
                    .lastRecoverTime(state.getLastRecoverTime())
                    .recoverTimesInWindow(state.countRecoverTimesInWindow(now, config.getRecoverWindowMs()))
                    .lastRecoveryAction(state.getLastRecoveryAction())
                    .lastMessage(last == null ? null : last.getMessage())
                    .lastHealthResult(last)
                    .build());
        });
        return snapshots;
    }

    private HealthCheckResult check(String serviceKey, WatchServiceConfig config, ServiceRuntimeState state, boolean force) {
        HealthCheckResult result = checkerRouter.getChecker(config.getHealthType()).check(serviceKey, config, state, force);
        state.setLastHealthResult(result);
        if (result.isUp()) {
            state.resetFailureCount();
        } else {
            int failureCount = state.incrementFailureCount();
            log.warn("服务健康检查失败, serviceKey: {}, 连续失败: {}, message: {}", serviceKey, failureCount, result.getMessage());
        }
        return result;
    }

    private boolean recover(String serviceKey, WatchServiceConfig config, ServiceRuntimeState state, boolean manual) {
        long now = System.currentTimeMillis();
        if (!manual && (now - state.getLastRecoverTime() < config.getRestartCooldownMs()
                || !state.canRecoverInWindow(now, config.getRecoverWindowMs(), config.getMaxRecoverTimesInWindow()))) {
            state.setLastRecoveryAction(RecoveryAction.SKIP);
            return false;
        }
        if (!state.tryStartRecovering()) {
            return false;
        }
        try {
            String serviceName = config.getServiceName();
            RecoveryAction action = decideAction(queryStatus(serviceName), config, manual);
            state.setLastRecoveryAction(action);
            if (action != RecoveryAction.START && action != RecoveryAction.RESTART) {
                log.info("服务不执行恢复, serviceKey: {}, action: {}", serviceKey, action);
                return false;
            }
            log.info("开始恢复服务, serviceKey: {}, serviceName: {}, action: {}", serviceKey, serviceName, action);
            state.recordRecoverTime(now);
            if (action == RecoveryAction.RESTART) {
                runCommand("sc", "stop", serviceName);
                waitForStatus(serviceName, WindowsServiceStatus.STOPPED, config.getStartupTimeoutMs());
            }
            runCommand("sc", "start", serviceName);
            boolean success = waitForStatus(serviceName, WindowsServiceStatus.RUNNING, config.getStartupTimeoutMs());
            if (success) {
                state.resetFailureCount();
            }
            log.info("服务恢复结束, serviceKey: {}, success: {}", serviceKey, success);
            return success;
        } finally {
            state.finishRecovering();
        }
    }

    private RecoveryAction decideAction(WindowsServiceStatus status, WatchServiceConfig config, boolean manual) {
        switch (status) {
            case STOPPED:
                return RecoveryAction.START;
            case RUNNING:
                return manual || config.isAllowRestartWhenRunning() ? RecoveryAction.RESTART : RecoveryAction.SKIP;
            case START_PENDING:
            case STOP_PENDING:
                return RecoveryAction.BLOCKED;
            default:
                return RecoveryAction.SKIP;
        }
    }

    private boolean waitForStatus(String serviceName, WindowsServiceStatus expected, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (queryStatus(serviceName) != expected) {
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(WAIT_STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private WindowsServiceStatus queryStatus(String serviceName) {
        Matcher matcher = SC_STATE.matcher(runCommand("sc", "query", serviceName));
        if (!matcher.find()) {
            return WindowsServiceStatus.UNKNOWN;
        }
        switch (matcher.group(1)) {
            case "STOPPED":
                return WindowsServiceStatus.STOPPED;
            case "START_PENDING":
            case "CONTINUE_PENDING":
                return WindowsServiceStatus.START_PENDING;
            case "STOP_PENDING":
            case "PAUSE_PENDING":
                return WindowsServiceStatus.STOP_PENDING;
            case "RUNNING":
                return WindowsServiceStatus.RUNNING;
            default:
                return WindowsServiceStatus.PAUSED;
        }
    }

    /**
     * 执行命令并返回输出, 超时或失败时返回空串
     */
    private String runCommand(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (InputStream inputStream = process.getInputStream()) {
                if (!process.waitFor(properties.getCommandTimeoutMs(), TimeUnit.MILLISECONDS)) {
                    process.destroyForcibly();
                    log.warn("命令执行超时: {}", String.join(" ", command));
                    return "";
                }
                return StreamUtils.copyToString(inputStream, Charset.defaultCharset());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        } catch (Exception e) {
            log.warn("命令执行失败: {}, {}", String.join(" ", command), e.toString());
            return "";
        }
    }

    private ServiceRuntimeState stateOf(String serviceKey) {
        return states.computeIfAbsent(serviceKey, k -> new ServiceRuntimeState());
    }

    private WatchServiceConfig configOf(String serviceKey) {
        WatchServiceConfig config = properties.getServices().get(serviceKey);
        if (config == null) {
            throw new IllegalArgumentException("unknown serviceKey: " + serviceKey);
        }
        return config;
    }
}
