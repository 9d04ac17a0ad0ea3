package com.prinono.updentalpro;

import com.prinono.chair.saas.uplink.cncServer.register.EnableCncServer;
import com.prinono.updentalpro.config.MinioConnectionChecker;
import com.prinono.updentalpro.config.MongoDBConnectionChecker;
import com.prinono.updentalpro.frame.httpremote.annotation.EnableHttpRemoteUrl;
import com.prinono.updentalpro.frame.httpremote.annotation.EnableOpenHttpRemoteUrl;
import com.prinono.updentalpro.util.RuntimeUtil;
import com.prinono.updentalpro.util.WinUtil;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * updental-server-java 主程序.
 *
 **/
@SpringBootApplication
@EnableHttpRemoteUrl("com.prinono.updentalpro.**")
@EnableOpenHttpRemoteUrl("com.prinono.updentalpro.**")
@EnableCncServer
@EnableScheduling
@EnableConfigurationProperties(ServiceWatchdogProperties.class)
public class UpdentalProServerApplication {

    public static void main(String[] args) {
        // 运行准备环境
        prepareEnvirement();

        SpringApplication.run(UpdentalProServerApplication.class, args);
    }

    private static void prepareEnvirement() {

        System.setProperty("java.awt.headless", "false");

        // 停止上次服务
        RuntimeUtil.killProcess(10300, "java.exe");
        // 启动Windows服务
        WinUtil.startService("soreal-db-server");
        WinUtil.startService("soreal-minio-server");

        // 检查MongoDB连接
        MongoDBConnectionChecker mongoChecker = new MongoDBConnectionChecker();
        mongoChecker.waitForMongoDB();


        // 检查minio连接
        MinioConnectionChecker minioChecker = new MinioConnectionChecker();
        minioChecker.waitForMinIO();

    }

}
