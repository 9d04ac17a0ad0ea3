/*
 * Declares one endpoint that returns a DirectoryPathResp.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.response.DirectoryPathResp;

import org.springframework.web.bind.annotation.GetMapping;

public interface RegistryServer {

    @GetMapping("getDirectoryPath")
    DirectoryPathResp getDirectoryPath();
}
