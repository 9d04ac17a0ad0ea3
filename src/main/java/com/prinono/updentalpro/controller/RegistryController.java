/*
 * Exposes a single GET endpoint that returns the directory paths supplied by RegistryServer,
 * wrapped in an R success response. It takes no input and keeps no state.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.DirectoryPathResp;
import com.prinono.updentalpro.service.RegistryServer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/registry")
public class RegistryController {

    @Autowired
    private RegistryServer registryServer;

    @GetMapping("getDirectoryPath")
    public R<DirectoryPathResp> getDirectoryPath(){
        return R.success(registryServer.getDirectoryPath());
    }
}
