/*
 * Turns a stored object path into an http URL on the address of the interface that received the
 * current request, at port 9000; a blank path gives null.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.toolkit.StringUtils;
import com.prinono.updentalpro.service.MinIoService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MinIoServiceImpl implements MinIoService {
    @Autowired
    private HttpServletRequest httpServletRequest;

    @Override
    public String httpsPathSplicing(String path) {
        if (StringUtils.isBlank(path)) {
            return null;
        }
        // The IPv6 loopback form is replaced by localhost; any other address is used as reported.
        String localAddr = httpServletRequest.getLocalAddr().equals("0:0:0:0:0:0:0:1") ? "localhost" : httpServletRequest.getLocalAddr();
        return "http://" + localAddr + ":9000/" + path;
    }
}
