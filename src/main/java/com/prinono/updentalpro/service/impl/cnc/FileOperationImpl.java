/*
 * Converts between stored object paths and HTTP URLs for the MinIO-backed file store. One
 * direction prefixes the configured bucket and the server's local address on port 9000. The other
 * direction strips everything before the bucket name. Blank input yields null in both directions.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.anwen.mongo.toolkit.StringUtils;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.config.MinIOConfig;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FileOperationImpl implements FileOpreation {

    private static final Logger log = LoggerFactory.getLogger(FileOperationImpl.class);

    @Autowired
    private HttpServletRequest httpServletRequest;

    @Autowired
    private MinIOConfig minIOConfig;

    @Override
    public String httpsPathSplicing(String path) {

        if (StringUtils.isBlank(path)) return null;

        if (path.startsWith("http://")) return path;

        if (!path.startsWith(minIOConfig.getBucket()))
            path = minIOConfig.getBucket() + "/" + path;

        try {
            // The injected request is a Spring proxy bound to the current HTTP request. Calling it
            // off a request thread throws, and the catch then falls back to the loopback address.
            String localAddr = httpServletRequest.getLocalAddr();
            if ("0:0:0:0:0:0:0:1".equals(localAddr))
                return "http://127.0.0.1:9000/" + path;
            return "http://" + localAddr + ":9000/" + path;
        } catch (Exception ignore){
            log.info("非http线程内访问request");
            return "http://127.0.0.1:9000/" + path;
        }
    }

    @Override
    public String httpPathSubString(String path) {

        if (StringUtils.isBlank(path)) return null;

        if (path.startsWith(minIOConfig.getBucket())) return path;

        String[] split = path.split(minIOConfig.getBucket());

        return minIOConfig.getBucket() + split[1];
    }
}
