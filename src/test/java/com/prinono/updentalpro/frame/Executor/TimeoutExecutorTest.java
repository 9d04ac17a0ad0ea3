package com.prinono.updentalpro.frame.Executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * 联网判断依赖: 超时或出错时返回 null, 调用方按离线处理
 */
class TimeoutExecutorTest {

    @Test
    void resultOnlyWhenFinishedInTime() {
        assertEquals(Boolean.TRUE, TimeoutExecutor.runWithTimeout(() -> true, 1L, TimeUnit.SECONDS));
        assertNull(TimeoutExecutor.runWithTimeout(() -> {
            Thread.sleep(2000L);
            return true;
        }, 50L, TimeUnit.MILLISECONDS));
        assertNull(TimeoutExecutor.<Boolean>runWithTimeout(() -> {
            throw new IllegalStateException("offline");
        }, 1L, TimeUnit.SECONDS));
    }
}
