package com.prinono.updentalpro.util;

import com.prinono.updentalpro.enums.ServiceRunningStates;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Windows 服务与程序(sc)
 */
public class WinUtil {

    private static final Logger log = LoggerFactory.getLogger(WinUtil.class);

    private static final Pattern STATE = Pattern.compile(
            ":\\s*(\\d)\\s+(?:STOPPED|START_PENDING|STOP_PENDING|RUNNING|CONTINUE_PENDING|PAUSE_PENDING|PAUSED)\\b");

    public static void startService(String serviceName) {
        try {
            log.info("启动服务{}: {}", serviceName, exec("sc", "start", serviceName));
        } catch (Exception e) {
            log.error("启动服务{}失败", serviceName, e);
        }
    }

    public static ServiceRunningStates getServiceStatusV2(String serviceName) {
        String output;
        try {
            output = exec("sc", "query", serviceName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Matcher matcher = STATE.matcher(output);
        if (!matcher.find()) {
            throw new IllegalStateException("查询服务状态失败: " + serviceName + ", " + output);
        }
        return ServiceRunningStates.fromCode(Integer.parseInt(matcher.group(1)));
    }

    /**
     * 启动程序并等待结束
     */
    public static void run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            log.info("程序{}结束, 退出码{}", command.get(0), process.waitFor());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.error("启动程序失败: {}", command, e);
        }
    }

    private static String exec(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
    }
}
