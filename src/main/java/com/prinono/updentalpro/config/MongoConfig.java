package com.prinono.updentalpro.config;

import com.mongodb.MongoClientSettings;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.springframework.data.mongodb.config.AbstractMongoClientConfiguration;

public class MongoConfig extends AbstractMongoClientConfiguration {

    @Override
    protected @NotNull String getDatabaseName() {
        return "updentalPro";
    }

    @Override
    public @NotNull MongoClient mongoClient() {
        MongoClientSettings mongoClientSettings = MongoClientSettings.builder()
                // 连接地址
                .applyToClusterSettings(builder ->
                        builder.hosts(Collections.singletonList(new ServerAddress("127.0.0.1", 27300))))
                .applyToClusterSettings(builder -> builder.serverSelectionTimeout(3000, TimeUnit.MILLISECONDS))
                .applyToConnectionPoolSettings(builder -> builder.maxWaitTime(3000, TimeUnit.MILLISECONDS))
                .build();
        return MongoClients.create(mongoClientSettings);
    }
}
