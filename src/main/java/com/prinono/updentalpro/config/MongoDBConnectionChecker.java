package com.prinono.updentalpro.config;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: MongoDB连接检查器
 **/
public class MongoDBConnectionChecker {

    private static final Logger log = LoggerFactory.getLogger(MongoDBConnectionChecker.class);

    public void waitForMongoDB() {

        while (true) {
            try (MongoClient mongoClient = MongoClients.create("mongodb://127.0.0.1:27300")) {
                MongoDatabase database = mongoClient.getDatabase("updentalPro");
                // 验证是否连接成功(无法连接此处抛出异常)
                database.listCollectionNames().first();
                break;
            } catch (Exception e) {
                System.out.println("Waiting for MongoDB to start...");
            }
            try {
                Thread.sleep(5000); // 每 5 秒检查一次
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }

    }
}
