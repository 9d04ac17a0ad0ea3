package com.prinono.updentalpro.config;

import io.minio.BucketExistsArgs;
import io.minio.MinioClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: MinIO连接检查器
 **/
public class MinioConnectionChecker {

    private static final Logger log = LoggerFactory.getLogger(MinioConnectionChecker.class);

    public void waitForMinIO() {
        MinioClient client = MinioClient.builder()
                .endpoint("http://127.0.0.1:9000") // MinIO 服务地址
                .credentials("minioadmin", "minioadmin") // 替换为您的 Access Key 和 Secret Key
                .build();

        while (true) {
            try {
                // 检查 bucket 是否存在，以确认服务可用
                BucketExistsArgs bucketExistsArgs = BucketExistsArgs.builder()
                        .bucket("health-check")
                        .build();
                client.bucketExists(bucketExistsArgs);
                log.info("MinIO is ready.");
                break;
            } catch (Exception e) {
                log.info("Waiting for MinIO to start...");
                try {
                    Thread.sleep(5000); // 每 5 秒检查一次
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
