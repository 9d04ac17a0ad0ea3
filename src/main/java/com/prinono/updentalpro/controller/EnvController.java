/*
 * Reports which deployment environment the application runs against, worked out from the
 * config.network property. Also returns the network configuration built by EnvService.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.EnvResponse;
import com.prinono.updentalpro.service.EnvService;
import com.prinono.updentalpro.util.SpringContextHolder;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("localNet/env")
public class EnvController {

    @Resource
    private EnvService envService;

    /**
     * Get current environment
     *
     * @return String
     */
    @GetMapping("current")
    public R<String> current() {
        // The host is read through SpringContextHolder at call time rather than injected.
        String apiHost = SpringContextHolder.getProperty("config.network");

        String[] split = apiHost.split("-");
        // A host whose first segment does not start with https, such as a plain http address, is
        // reported as dev.
        if(!split[0].startsWith("https")) {
            return R.success("dev");
        }

        // An https host with no hyphen is reported as pro.
        if(split.length == 1) {
            return R.success("pro");
        }

        return R.success(split[1].replaceAll(".service-host.example", ""));
    }

    /**
     * 获取网络环境配置
     */
    @GetMapping("configuration")
    public R<EnvResponse> configuration() {
        return R.success(this.envService.configuration());
    }
}
