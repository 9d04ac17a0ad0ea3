/*
 * Derives an environment label from the config.network property by splitting it on hyphens.
 * Addresses that do not start with "https" give "dev", a value without hyphens gives "pro", and
 * otherwise the second segment, with a fixed suffix pattern removed, becomes the label.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.pojo.response.EnvResponse;
import com.prinono.updentalpro.service.EnvService;
import com.prinono.updentalpro.util.SpringContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EnvServiceImpl implements EnvService {

    private static final Logger log = LoggerFactory.getLogger(EnvServiceImpl.class);

    @Override
    public EnvResponse configuration() {
        EnvResponse result = new EnvResponse("pro");
        String apiHost = SpringContextHolder.getProperty("config.network");
        String[] split = apiHost.split("-");
        if (!split[0].startsWith("https")) {
            result = new EnvResponse("dev");
        } else if (split.length == 1) {
            result = new EnvResponse("pro");
        } else {
            // replaceAll treats its first argument as a regular expression, so each "." in that
            // pattern matches any character.
            result = new EnvResponse(split[1].replaceAll(".corp-host.example", ""));
        }
        log.info("configuration result:{}", JSONObject.toJSON(result));
        return result;
    }
}
