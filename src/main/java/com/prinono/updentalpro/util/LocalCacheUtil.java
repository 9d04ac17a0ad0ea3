package com.prinono.updentalpro.util;

import com.prinono.updentalpro.pojo.entity.Token;
import com.prinono.updentalpro.repository.TokenRepository;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 注册表登录信息校验
 */
public class LocalCacheUtil {

    private static final Logger log = LoggerFactory.getLogger(LocalCacheUtil.class);

    /**
     * 注册表 HKU\<sid>\Software\LGINF\Latest 的 T 与本地 token 一致时通过
     */
    public static boolean doCheck() {
        try {
            Token token = SpringContextHolder.getBean(TokenRepository.class).getOne();
            if (token == null || StringUtils.isBlank(token.getToken())) {
                return false;
            }
            Process process = Runtime.getRuntime().exec("wmic useraccount get sid");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String sid = line.trim();
                    if (StringUtils.isBlank(sid) || sid.equalsIgnoreCase("sid")) {
                        continue;
                    }
                    String value = RegistryUtil2.getRegistryInfo("HKEY_USERS\\" + sid + "\\Software\\LGINF\\Latest", "T");
                    if (token.getToken().equals(value)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            log.error("注册表校验失败", e);
        }
        return false;
    }
}
