package com.prinono.updentalpro.watchDog.enums;

/**
 * 健康状态（功能健康，不等于 Windows 服务状态）
 */
public enum HealthStatus {
	/** 功能健康 */
	UP,
	/** 功能不健康（接口不通/返回异常） */
	DOWN,
	/** 未检查过 */
	UNKNOWN
}
