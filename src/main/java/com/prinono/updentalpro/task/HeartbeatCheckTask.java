/*
 * Runs two WebSocket heartbeat jobs, both starting 10 seconds after startup: a ping-pong send
 * every 10 seconds and a liveness check every 45 seconds.
 */
package com.prinono.updentalpro.task;

import com.prinono.updentalpro.service.WebSocketHeartBeatChecker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
public class HeartbeatCheckTask {
    @Autowired
    private WebSocketHeartBeatChecker webSocketHeartBeatChecker;

    /**
     * 用来检测链接是否活跃, 发送询问消息 java --> js.ping ; 等待结果 js.pong
     * 如果链接断开 将会删除 对应的 连接记录 心跳记录
     */
    @Scheduled(initialDelay = 10 * 1000, fixedRate = 45 * 1000)
    private void configureTasks() {
        // Passes 30000 ms and 2 to the checker; because this check fires every 45 seconds, about
        // four ping rounds run between checks.
        webSocketHeartBeatChecker.check(30 * 1000L, 2);
    }


    /**
     * 用来发送ping pong 维持心跳连接
     */
    @Scheduled(initialDelay = 10 * 1000, fixedRate = 10 * 1000)
    private void pinPong() {
        webSocketHeartBeatChecker.pingPong();
    }
}
