/*
 * Reads one registry value for every RegistryPath constant at startup. Non-blank values are stored
 * in RegistryPathContextHolder under the constant's name and logged. Blank or missing values are
 * skipped, so no entry is stored for them.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.frame.context.RegistryPathContextHolder;
import com.prinono.updentalpro.util.RegistryPath;
import com.prinono.updentalpro.util.RegistryUtil2;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class SorealPathCondition implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(SorealPathCondition.class);

    private static final String dllPath = "\\resources\\app\\public\\webToolkit\\bin";

    @Override
    public void run(ApplicationArguments args) throws Exception {

        for (RegistryPath key : RegistryPath.values()) {
            String value = RegistryUtil2.readKey(key.getPath(), key.getKey());
            if (StringUtils.isNotBlank(value)) {
                // Only entries whose registry key is named Path, in any letter case, get the tool
                // subfolder appended. For example, a value D:\Tool becomes
                // D:\Tool\resources\app\public\webToolkit\bin.
                if (key.getKey().equalsIgnoreCase("Path")) {
                    RegistryPathContextHolder.put(key.getName(), value + dllPath);
                    log.info("{} path: {}", key.getName(), value + dllPath);
                }else {
                    RegistryPathContextHolder.put(key.getName(), value);
                    log.info("{} path: {}", key.getName(), value);
                }
            }
        }
    }

}
