package com.prinono.updentalpro.watchDog.enums;

/**
 * Windows 服务状态
 */
public enum WindowsServiceStatus {
	/** 运行中 */
	RUNNING,
	/** 已停止 */
	STOPPED,
	/** 启动中 */
	START_PENDING,
	/** 停止中 */
	STOP_PENDING,
	/** 已暂停 */
	PAUSED,
	/** 未知 */
	UNKNOWN
}
