/*
 * Restarts two named Windows services when WinUtil reports them stopped, and holds static helpers
 * that run Windows console commands and read their text output. detectorServiceAlive checks
 * soreal-db-server before soreal-minio-server inside one try, so an exception from the first skips
 * the second and is only logged. detectService runs sc query and reduces its output to one of
 * three state words.
 */
package com.prinono.updentalpro.task;

import com.prinono.updentalpro.enums.ServiceRunningStates;
import com.prinono.updentalpro.util.WinUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAliveDetector {

    private static final Logger log = LoggerFactory.getLogger(ServerAliveDetector.class);

    public void detectorServiceAlive() {
        try {
            execute("soreal-db-server");
            execute("soreal-minio-server");
        } catch (Exception e) {
            log.error("detectorServiceAlive error : ", e);
        }
    }


    /**
     * 服务处于停止状态时重新启动服务
     */
    private void execute(String serviceName) {
        ServiceRunningStates serviceStatus = WinUtil.getServiceStatusV2(serviceName);
        log.info("开始处理服务关闭事件, serviceName: {}", serviceName);
        // Every state other than STOPPED, including pending or unknown ones, leaves the service
        // alone; the log line above is written even then.
        if (serviceStatus != ServiceRunningStates.STOPPED) {
            log.warn("处理服务关闭事件时检测到服务非停止状态, 跳过处理, serviceName: {}", serviceName);
            return;
        }

        WinUtil.startService(serviceName);
    }

    public static String detectService(String serviceName) throws IOException {
        // The array form of exec passes the name to sc as one argument, with no shell involved.
        final Process p = Runtime.getRuntime().exec(new String[]{"sc", "query", serviceName});
        String resp = getCmdResponse(p);
        // The first matching word wins, so output that holds both RUNNING and STOPPED reports
        // RUNNING; when none of the three words appears, the result is blank.
        if (resp.contains("RUNNING")) {
            return "RUNNING";
        }
        if (resp.contains("START_PENDING")) {
            return "START_PENDING";
        }
        if (resp.contains("STOPPED")) {
            return "STOPPED";
        }
        return "";
    }

    private static String getCmdResponse(Process p) throws IOException {
        ByteArrayOutputStream bass = new ByteArrayOutputStream();
        InputStream os = p.getInputStream();
        byte b[] = new byte[256];

        int len;
        // Reads 256-byte chunks until read returns -1 at the end of the stream.
        while ((len = os.read(b)) > 0) {
            bass.write(b, 0, len);
        }

        String s = bass.toString();
        bass.close();
        // toString decodes with the platform default charset, and the lines are then joined with
        // their CRLF breaks dropped, so A\r\nB becomes AB.
        String[] resultParam = s.split("\r\n");
        StringBuilder sb = new StringBuilder();
        for (String str : resultParam) {
            sb.append(str);
        }
        return sb.toString();
    }

    private static String getPidByPort(String port) throws IOException {
        final Process p = Runtime.getRuntime().exec("cmd /c netstat -nao|findstr " + port);
        ByteArrayOutputStream bass = new ByteArrayOutputStream();
        InputStream os = p.getInputStream();
        byte b[] = new byte[256];

        int len;
        while ((len = os.read(b)) > 0) {
            bass.write(b, 0, len);
        }

        String s = bass.toString();
        bass.close();
        List<String> resultParam = Arrays.asList(s.split("\r\n"));
        if (CollectionUtils.isNotEmpty(resultParam)) {
            List<String> respList = Arrays.asList(resultParam.get(0).split(" "));
            return respList.get(respList.size() - 1);
        }
        return "";
    }


}
