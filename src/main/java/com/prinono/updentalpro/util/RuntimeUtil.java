package com.prinono.updentalpro.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 结束占用端口的残留进程(Windows netstat)
 */
public class RuntimeUtil {

    private static final Logger log = LoggerFactory.getLogger(RuntimeUtil.class);

    public static void killProcess(int port, String processName) {
        try {
            Process process = new ProcessBuilder("cmd", "/c", "netstat -ano | findstr :" + port).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // 协议 本地地址 外部地址 状态 PID
                    String[] columns = line.trim().split("\\s+");
                    if (columns.length < 4 || !columns[1].endsWith(":" + port)) {
                        continue;
                    }
                    long pid = Long.parseLong(columns[columns.length - 1]);
                    if (pid == 0 || pid == ProcessHandle.current().pid()) {
                        continue;
                    }
                    ProcessHandle.of(pid)
                            .filter(p -> p.info().command().map(c -> c.toLowerCase().endsWith(processName.toLowerCase())).orElse(false))
                            .ifPresent(p -> {
                                log.info("结束占用端口{}的进程{}", port, pid);
                                p.destroyForcibly();
                            });
                }
            }
        } catch (Exception e) {
            log.error("结束端口{}的进程失败", port, e);
        }
    }
}
