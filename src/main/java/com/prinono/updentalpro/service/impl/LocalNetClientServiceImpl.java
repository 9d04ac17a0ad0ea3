/*
 * Records the IP addresses of clients on the local network and checks a client version string
 * against the configured current client version. save stamps each IP with the current time. The
 * two readers return the newest record and a de-duplicated IP list from the repository.
 * judgeClientCompatible compares dot-separated numeric segments.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.config.VersionConfig;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.entity.LocalNetClient;
import com.prinono.updentalpro.repository.LocalNetClientRepository;
import com.prinono.updentalpro.service.LocalNetClientService;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 链接本地网络信息的客户端 service实现
 **/
@Service
public class LocalNetClientServiceImpl implements LocalNetClientService {

    @Autowired
    private LocalNetClientRepository localNetClientRepository;
    @Autowired
    private VersionConfig versionConfig;

    @Override
    public void save(String ip) {
        localNetClientRepository.save(new LocalNetClient()
                .setIp(ip)
                .setGmtCreate(DateUtil.getNowTime())
        );
    }

    @Override
    public LocalNetClient getNewestLocalNetClient() {
        return localNetClientRepository.getNewestLocalNetClient();
    }

    @Override
    public List<String> getAllIpsDesc() {
        // distinct keeps the first occurrence of each IP, so the list follows the repository's
        // order with later repeats dropped.
        return localNetClientRepository.getAllIpsDesc().stream().map(LocalNetClient::getIp).distinct().collect(Collectors.toList());
    }

    /**
     * Returns true when the given version is at most the current one, compared numerically segment
     * by segment: with current "2.1", "2.0.5" gives true at the second segment (1 > 0), "2.1.0"
     * gives true and "2.1.3" gives false.
     */
    @Override
    public Boolean judgeClientCompatible(String version) {
        // Rejects null, blank or non-numeric input such as "2.a" or "2." before any parsing.
        if (StringUtils.isBlank(version) || !version.matches("\\d+(\\.\\d+)*")) {
            throw new BusinessRuntimeException("客户端版本号不正确");
        }
        String[] split = version.split("\\.");
        String[] current = versionConfig.getCurrentClientVersion().split("\\.");
        for (int i = 0; i < current.length; i++) {
            int v, c;
            // A segment missing from the client version counts as 0, so "2" is read as "2.0"
            // against "2.1".
            if (i >= split.length) {
                v = 0;
                c = Integer.parseInt(current[i]);
            } else {
                v = Integer.parseInt(split[i]);
                c = Integer.parseInt(current[i]);
            }
            if(c > v){
                return true;
            } else if(c < v){
                return false;
            }
        }
        // Reached only when all shared segments are equal; any extra non-zero client segment makes
        // the client newer than current.
        if (split.length > current.length) {
            for (int i = current.length; i < split.length; i++) {
                if (Integer.parseInt(split[i]) > 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
