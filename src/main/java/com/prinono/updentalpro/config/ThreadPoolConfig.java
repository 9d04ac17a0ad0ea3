package com.prinono.updentalpro.config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ThreadPoolConfig {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolConfig.class);

    @Bean
    public ThreadPoolExecutor commonThreadPoolExecutor() {
        // 截取服务现在最大可分配内存
        long xmx = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        // 取用可分配内存总数值为10份
        long useXmx = xmx / 10;
        // 定义一个线程需要1M内存
        long threadSize = 1;
        // 计算共可设定的最大线程池数
        int maximumPoolSize = (int) (useXmx / threadSize);
        log.info("ThreadPoolExecutor maximumPoolSize:" + maximumPoolSize);
        // 计算共可设定的初始线程池数量，为最大线程数的1/2
        int corePoolSize = (int)((useXmx / threadSize)/2);
        log.info("ThreadPoolExecutor corePoolSize:" + corePoolSize);
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(maximumPoolSize));
    }
}
