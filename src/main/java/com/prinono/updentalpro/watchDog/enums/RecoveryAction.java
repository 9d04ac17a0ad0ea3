package com.prinono.updentalpro.watchDog.enums;

/**
 * 恢复动作
 */
public enum RecoveryAction {
	/** 不需要恢复（健康） */
	NONE,
	/** Windows 服务未启动，执行启动 */
	START,
	/** 服务在运行但功能异常，执行重启 */
	RESTART,
	/** 当前场景禁止 watchdog 恢复 */
	SKIP,
	/** 服务还未进入可恢复状态，暂时阻塞恢复 */
	BLOCKED
}
