package com.prinono.updentalpro.frame.Executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 限时执行, 超时或出错时返回null
 */
public class TimeoutExecutor {

    private static final Logger log = LoggerFactory.getLogger(TimeoutExecutor.class);

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "timeout-executor");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> T runWithTimeout(Callable<T> callable, long timeout, TimeUnit unit) {
        Future<T> future = EXECUTOR.submit(callable);
        try {
            return future.get(timeout, unit);
        } catch (Exception e) {
            future.cancel(true);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            log.warn("限时任务未完成: {}", e.toString());
            return null;
        }
    }
}
