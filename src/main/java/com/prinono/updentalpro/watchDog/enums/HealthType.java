package com.prinono.updentalpro.watchDog.enums;

/**
 * 健康检测类型
 */
public enum HealthType {
	/** HTTP 健康检测 */
	HTTP,
	/** MongoDB 健康检测 */
	MONGO
}
