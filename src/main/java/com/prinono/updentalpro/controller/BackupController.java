/*
 * Switches backups on or off and reports backup status through three GET endpoints that all
 * delegate to BackupService.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.backup.BackupInfoRes;
import com.prinono.updentalpro.service.BackupService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/backup")
public class BackupController {
    @Autowired
    private BackupService backupService;

    @GetMapping("/backupOn")
    public R<Void> backupOn() {
        // backupOn and backupOff differ only in the Boolean passed to the same setter. Both are
        // GET requests that change the switch and return no data.
        backupService.setBackupSwitch(Boolean.TRUE);
        return R.success();
    }

    @GetMapping("/backupOff")
    public R<Void> backupOff() {
        backupService.setBackupSwitch(Boolean.FALSE);
        return R.success();
    }

    @GetMapping("backupInfo")
    public R<BackupInfoRes> backupInfo() {
        return R.success(backupService.getBackupInfo());
    }
}
