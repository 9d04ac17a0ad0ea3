package com.prinono.updentalpro.watchDog.result;

import com.prinono.updentalpro.watchDog.enums.HealthStatus;
import lombok.Builder;
import lombok.Data;

/**
 * 健康检查结果。
 *
 * <p>
 * 它是健康检查执行后的统一返回结果，记录服务本次探测是否健康、采用了哪种检查方式、耗时多少以及失败原因。
 * <p>
 * 主机级 MongoDB 共用探测也会返回该结果。
 */
@Data
@Builder
public class HealthCheckResult {

    /**
     * 服务 key。
     */
    private String serviceKey;

    /**
     * 服务名称。
     */
    private String serviceName;

    /**
     * 健康状态。
     * <p>
     * 取值：
     * <ul>
     *     <li>UP：健康</li>
     *     <li>DOWN：探测失败</li>
     *     <li>UNKNOWN：配置缺失或无法判断</li>
     * </ul>
     */
    private HealthStatus status;

    /**
     * 检查方式。
     */
    private String checkType;

    /**
     * 本次检查耗时。
     */
    private long costMs;

    /**
     * 检查说明。
     */
    private String message;

    /**
     * 本次检查时间戳。
     */
    private long checkTime;

    /**
     * 判断当前检查结果是否健康。
     *
     * @return 是否健康
     */
    public boolean isUp() {
        // UNKNOWN counts as not healthy here, as does a null status left by a builder call that
        // never set one.
        return status == HealthStatus.UP;
    }

    /**
     * 构造健康通过结果。
     *
     * @param serviceKey 服务 key
     * @param serviceName 服务名称
     * @param checkType 检查方式
     * @param costMs 检查耗时
     * @param message 检查说明
     * @return 健康结果
     */
    public static HealthCheckResult up(String serviceKey, String serviceName,
                                       String checkType, long costMs, String message) {
        // checkTime is taken when the result is built, so it marks the end of the probe. costMs
        // comes from the caller and is not derived from checkTime.
        return HealthCheckResult.builder()
                .serviceKey(serviceKey)
                .serviceName(serviceName)
                .status(HealthStatus.UP)
                .checkType(checkType)
                .costMs(costMs)
                .message(message)
                .checkTime(System.currentTimeMillis())
                .build();
    }

    /**
     * 构造失败结果。
     *
     * @param serviceKey 服务 key
     * @param serviceName 服务名称
     * @param checkType 检查方式
     * @param costMs 检查耗时
     * @param message 检查说明
     * @return 失败结果
     */
    public static HealthCheckResult down(String serviceKey, String serviceName,
                                         String checkType, long costMs, String message) {
        // This sets the same fields as up() and only the status differs, so keep the two factories
        // in step.
        return HealthCheckResult.builder()
                .serviceKey(serviceKey)
                .serviceName(serviceName)
                .status(HealthStatus.DOWN)
                .checkType(checkType)
                .costMs(costMs)
                .message(message)
                .checkTime(System.currentTimeMillis())
                .build();
    }

    /**
     * 构造未知结果，用于配置缺失或无法判断的场景。
     *
     * @param serviceKey 服务 key
     * @param serviceName 服务名称
     * @param checkType 检查方式
     * @param message 检查说明
     * @return 未知结果
     */
    public static HealthCheckResult unknown(String serviceKey, String serviceName,
                                            String checkType, String message) {
        // costMs is fixed at 0 because no probe ran, so a zero cost here does not mean a fast
        // check.
        return HealthCheckResult.builder()
                .serviceKey(serviceKey)
                .serviceName(serviceName)
                .status(HealthStatus.UNKNOWN)
                .checkType(checkType)
                .costMs(0)
                .message(message)
                .checkTime(System.currentTimeMillis())
                .build();
    }
}
