/*
 * Holds the mutable runtime state of one monitored service, shared between threads. Single values
 * live in atomic fields, so each getter or setter is independently thread-safe. The recovery-time
 * deque is only touched inside synchronized methods, which trim expired entries before counting. A
 * recovery run is bracketed by tryStartRecovering and finishRecovering, and its time is logged
 * with recordRecoverTime so later window checks can limit how often recovery happens.
 */
package com.prinono.updentalpro.watchDog.result;

import com.prinono.updentalpro.watchDog.enums.RecoveryAction;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 单个逻辑监控服务的运行态。
 *
 * <p>
 * 这个类主要用于记录服务在运行过程中的状态信息，比如：健康检查失败次数、是否正在恢复、
 * 最近一次恢复时间、统计窗口内的恢复时间记录、最后一次健康检查结果、最后一次恢复动作、
 * 主机级共用 MongoDB 的最近探测结果等等。
 */
public class ServiceRuntimeState {

    /**
     * 连续健康检查失败次数。
     */
    private final AtomicInteger failureCount = new AtomicInteger(0);

    /**
     * 是否正在执行恢复操作
     */
    private final AtomicBoolean recovering = new AtomicBoolean(false);

    /**
     * 最后一次恢复时间
     */
    private final AtomicLong lastRecoverTime = new AtomicLong(0);

    /**
     * 最后一次健康检查结果。
     */
    private final AtomicReference<HealthCheckResult> lastHealthResult
            = new AtomicReference<>();

    /**
     * 上一次采取的恢复动作
     */
    private final AtomicReference<RecoveryAction> lastRecoveryAction
            = new AtomicReference<>(RecoveryAction.NONE);

    /**
     * 主机级共用 MongoDB 最近一次探测时间。
     */
    private final AtomicLong lastMongoPingTime = new AtomicLong(0);

    /**
     * 主机级共用 MongoDB 最近一次探测结果。
     */
    private final AtomicReference<HealthCheckResult> lastMongoPingResult = new AtomicReference<>();

    /**
     * 恢复时间记录，按时间先后排列。
     *
     * <p>
     * 用于统计指定窗口内的恢复次数，限制窗口内最多恢复多少次。
     * </p>
     */
    private final Deque<Long> recoverRecords = new ArrayDeque<>();

    /**
     * 增加一次失败次数，并返回最新失败次数。
     *
     * @return 连续失败次数
     */
    public int incrementFailureCount() {
        // incrementAndGet returns the updated value, so the first failure after a reset yields 1.
        return failureCount.incrementAndGet();
    }

    /**
     * 健康检查成功后清空连续失败次数。
     */
    public void resetFailureCount() {
        failureCount.set(0);
    }

    /**
     * 获取当前连续失败次数。
     *
     * @return 连续失败次数
     */
    public int getFailureCount() {
        return failureCount.get();
    }

    /**
     * 尝试启动一次恢复流程。
     *
     * @return 是否获得恢复执行权
     */
    public boolean tryStartRecovering() {
        // Atomic false-to-true swap: while a recovery is in progress, any other caller gets false,
        // so at most one thread holds the recovery right at a time.
        return recovering.compareAndSet(false, true);
    }

    /**
     * 恢复流程结束后释放恢复标记。
     */
    public void finishRecovering() {
        // Must run after every successful tryStartRecovering, even a failed recovery; otherwise
        // the flag stays true and every later attempt is refused.
        recovering.set(false);
    }

    public boolean isRecovering() {
        return recovering.get();
    }

    public long getLastRecoverTime() {
        return lastRecoverTime.get();
    }

    /**
     * Only updates the timestamp; unlike recordRecoverTime it adds nothing to the window records,
     * so it does not affect window counts.
     */
    public void setLastRecoverTime(long time) {
        lastRecoverTime.set(time);
    }

    public HealthCheckResult getLastHealthResult() {
        return lastHealthResult.get();
    }

    public void setLastHealthResult(HealthCheckResult result) {
        lastHealthResult.set(result);
    }

    public RecoveryAction getLastRecoveryAction() {
        return lastRecoveryAction.get();
    }

    public void setLastRecoveryAction(RecoveryAction action) {
        lastRecoveryAction.set(action);
    }

    public long getLastMongoPingTime() {
        return lastMongoPingTime.get();
    }

    public void setLastMongoPingTime(long time) {
        lastMongoPingTime.set(time);
    }

    public HealthCheckResult getLastMongoPingResult() {
        return lastMongoPingResult.get();
    }

    public void setLastMongoPingResult(HealthCheckResult result) {
        lastMongoPingResult.set(result);
    }

    /**
     * 记录一次恢复时间（同时也更新最后一次恢复时间）
     * @param time     时间戳
     */
    public synchronized void recordRecoverTime(long time) {
        // Appends at the tail, so callers must pass non-decreasing times; pruning stops at the
        // first in-window entry and relies on this order.
        recoverRecords.addLast(time);
        lastRecoverTime.set(time);
    }

    /**
     * 统计指定窗口内的恢复次数。
     * @param now      当前时间戳
     * @param windowMs 统计窗口毫秒数
     * @return 窗口内恢复次数
     */
    public synchronized int countRecoverTimesInWindow(long now, long windowMs) {
        // Pruning first makes the count cover only the window ending at now.
        clearExpiredRecoverRecords(now, windowMs);
        return recoverRecords.size();
    }

    /**
     * 判断窗口内是否还能继续恢复。
     * @param now      当前时间戳
     * @param windowMs 统计窗口毫秒数
     * @param maxTimes 最大允许恢复次数
     * @return 是否允许继续恢复
     */
    public synchronized boolean canRecoverInWindow(long now, long windowMs, int maxTimes) {
        clearExpiredRecoverRecords(now, windowMs);
        // Example: window 600000 ms, maxTimes 3, records aged 700000, 300000 and 100000 ms; the
        // oldest is dropped, leaving 2 < 3, so true. With maxTimes 0 the result is always false.
        return recoverRecords.size() < maxTimes;
    }

    /**
     * 清理超过统计窗口的旧恢复记录。
     *
     * @param now      当前时间戳
     * @param windowMs 统计窗口毫秒数
     */
    private void clearExpiredRecoverRecords(long now, long windowMs) {
        while (!recoverRecords.isEmpty()) {
            Long first = recoverRecords.peekFirst();
            // The bound is inclusive: a record exactly windowMs old is kept.
            if (first == null || now - first <= windowMs) {
                return;
            }
            recoverRecords.removeFirst();
        }
    }
}
