/*
 * Offers two POST endpoints under /mongo/backup: one backs up the database named in the request
 * parameter, the other restores from a request body. Unlike the localNet controllers, the
 * service's BackupResult or RestoreResult is returned as is rather than wrapped in R, so those
 * objects carry success or failure.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.pojo.request.RestoreRequest;
import com.prinono.updentalpro.pojo.response.BackupResult;
import com.prinono.updentalpro.pojo.response.RestoreResult;
import com.prinono.updentalpro.service.mongo.MongoJavaBackupService;
import com.prinono.updentalpro.service.mongo.MongoJavaRestoreService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mongo/backup")
public class MongoBackupController {

    @Resource
    private MongoJavaBackupService mongoJavaBackupService;
    @Resource
    private MongoJavaRestoreService mongoJavaRestoreService;

    @PostMapping("/create")
    public BackupResult backup(@RequestParam String databaseName) {
        return mongoJavaBackupService.backupDatabase(databaseName);
    }

    @PostMapping("/restore")
    public RestoreResult restore(@RequestBody RestoreRequest request) {
        return mongoJavaRestoreService.restore(request);
    }
}
