// Stands in for a CNC mill (one machine "cnc" with one equipment) talking to this server through the
// stand-in of the maker's CNC network library; it is not a rebuild of the device. Protocol: stubs/cnc-networkhandler/README.md.
// Run: java [-Dmill.x=...] stubs/mill/MillStandIn.java [connect]
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.Base64;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MillStandIn {

    static final int UDP_PORT = Integer.getInteger("mill.udpPort", 10310);
    static final String BIND = System.getProperty("mill.bind", "127.0.0.1");
    static final String SERVER = System.getProperty("mill.server", "http://127.0.0.1:10300");
    static final String CNC_MARK = System.getProperty("mill.cncMark", "sim-cnc-1");
    static final String HARDWARE_CODE = System.getProperty("mill.hardwareCode", "SIM-P53-1");
    static final String MODEL = System.getProperty("mill.model", "UPMILL P5");
    static final String SUB_MODEL = System.getProperty("mill.subModel", "2-4-4");
    static final String FRONT_ID = System.getProperty("mill.frontId", "");
    static final String AES_KEY = System.getProperty("mill.aesKey", "PLACEHOLDER_KEY_");
    static final int STATUS_SECONDS = Integer.getInteger("mill.statusSeconds", 60);
    static final String API = "/cloudServer/cloud/cnc/";

    static final HttpClient http = HttpClient.newHttpClient();
    static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
    static volatile String server;
    static volatile String rid = "";
    static volatile WebSocket ws;
    static volatile ScheduledFuture<?> statusTask;

    public static void main(String[] args) throws Exception {
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(BIND, UDP_PORT));
        log("listening on udp " + BIND + ":" + UDP_PORT + ", cncMark " + CNC_MARK + ", equipment " + HARDWARE_CODE);
        if (args.length > 0 && "connect".equals(args[0])) {
            timer.execute(() -> connect(SERVER));
        }
        byte[] buf = new byte[65535];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            udp.receive(packet);
            String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            log("udp from " + packet.getAddress().getHostAddress() + ":" + packet.getPort() + " " + msg);
            String reply = null;
            if ("scan".equals(str(msg, "type"))) {
                reply = "{\"type\":\"scan\",\"cnc\":{\"id\":" + quote(InetAddress.getLocalHost().getHostName()) + ",\"rid\":" + quote(rid)
                        + ",\"frontId\":" + quote(FRONT_ID) + ",\"cncMark\":" + quote(CNC_MARK) + ",\"type\":\"1\",\"ver\":\"stand-in\",\"equipments\":["
                        + "{\"hardwareCode\":" + quote(HARDWARE_CODE) + ",\"cncMark\":" + quote(CNC_MARK) + ",\"model\":" + quote(MODEL)
                        + ",\"subModel\":" + quote(SUB_MODEL) + ",\"status\":\"2\"}]}}";
            } else if ("switchMode".equals(str(msg, "type"))) {
                long mode = num(msg, "mode");
                reply = "{\"type\":\"switchMode\",\"code\":0,\"msg\":\"ok\",\"mode\":" + mode + ",\"cncMark\":" + quote(CNC_MARK) + "}";
                if (mode == 3) {
                    rid = str(msg, "host");
                    String target = "http://" + packet.getAddress().getHostAddress() + ":" + num(msg, "port");
                    timer.execute(() -> connect(target));
                } else {
                    rid = "";
                    timer.execute(MillStandIn::disconnect);
                }
            }
            if (reply != null) {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort()));
            }
        }
    }

    /** 上报设备信息与状态, 打开 websocket */
    static synchronized void connect(String target) {
        disconnect();
        server = target;
        log("connecting to " + server);
        post("saveEquipmentInfo", "[{\"hardwareCode\":" + quote(HARDWARE_CODE) + ",\"cncMark\":" + quote(CNC_MARK) + ",\"cncVersion\":\"stand-in\",\"model\":"
                + quote(MODEL) + ",\"subModel\":" + quote(SUB_MODEL) + ",\"axes\":5,\"jig\":6,\"manufacturer\":\"UP3D\",\"type\":1}]");
        post("currentStatus", "{\"hardwareCode\":" + quote(HARDWARE_CODE) + ",\"cncMark\":" + quote(CNC_MARK) + ",\"model\":3}");
        statusTask = timer.scheduleAtFixedRate(() -> post("runningStatus", "{\"hardwareCode\":" + quote(HARDWARE_CODE) + ",\"cncMark\":" + quote(CNC_MARK)
                + ",\"runningStatus\":1,\"pressure\":1,\"cleaner\":0,\"saveDoor\":0,\"binDoor\":0}"), 0, STATUS_SECONDS, TimeUnit.SECONDS);
        String token = Base64.getEncoder().encodeToString(aes("{\"eT\":" + (now() + 30 * 24 * 3600) + "}").getBytes(StandardCharsets.UTF_8));
        String url = server.replaceFirst("^http", "ws") + "/websocket/ws/equipment/" + CNC_MARK + "?token=" + token;
        try {
            ws = http.newWebSocketBuilder().buildAsync(URI.create(url), new Listener()).join();
            log("websocket open " + url);
        } catch (Exception e) {
            log("websocket failed: " + e);
        }
    }

    static synchronized void disconnect() {
        if (statusTask != null) {
            statusTask.cancel(false);
            statusTask = null;
        }
        if (ws != null) {
            ws.sendClose(WebSocket.NORMAL_CLOSURE, "switch mode");
            ws = null;
            log("websocket closed");
        }
    }

    static class Listener implements WebSocket.Listener {
        private final StringBuilder text = new StringBuilder();

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                String msg = text.toString();
                text.setLength(0);
                if ("ping".equals(msg)) {
                    webSocket.sendText("pong", true);
                } else {
                    log("command " + msg);
                    timer.execute(() -> react(msg));
                }
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
            log("websocket closed by server " + statusCode + " " + reason);
            return null;
        }

        @Override
        public void onError(WebSocket webSocket, Throwable error) {
            log("websocket error " + error);
        }
    }

    /** 对部分指令作出加工机的回应 */
    static void react(String command) {
        String hw = quote(HARDWARE_CODE);
        switch (String.valueOf(str(command, "cmd"))) {
            case "ncDownloadStatus":
                post("ncDownloadStatus", "{\"queueId\":" + num(command, "queueId") + ",\"ncDownloadStatus\":2}");
                break;
            case "hasChanged":
                post("getProcessingQueue", "{\"hardwareCode\":" + hw + "}");
                break;
            case "reset":
                post("maintain", "{\"hardwareCode\":" + hw + ",\"maintainType\":1,\"maintainTime\":" + now() + "}");
                break;
            case "start":
                long ncId = num(command, "ncId");
                post("callback", "{\"hardwareCode\":" + hw + ",\"code\":1}");
                if (ncId > 0) {
                    post("processingInformation", "{\"hardwareCode\":" + hw + ",\"queueId\":" + ncId
                            + ",\"progress\":\"0.5\",\"rowNum\":100,\"surplusTime\":60,\"surplueTimeTotal\":120,\"mainAxisSpeed\":\"30000\"}");
                    post("updateCncQueue", "{\"hardwareCode\":" + hw + ",\"ncQueueIds\":[" + ncId + "],\"type\":4}");
                }
                post("callback", "{\"hardwareCode\":" + hw + ",\"code\":6}");
                break;
            default:
                break;
        }
    }

    /** POST 加密信封 {eData, sig, t} */
    static void post(String method, String json) {
        try {
            long t = now();
            String eData = aes(json);
            String sig = md5("t:" + t + "eData:" + eData);
            String body = "{\"eData\":" + quote(eData) + ",\"sig\":" + quote(sig) + ",\"t\":" + t + "}";
            HttpRequest request = HttpRequest.newBuilder(URI.create(server + API + method))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            log("POST " + method + " " + json + " -> " + response.statusCode() + " " + response.body());
        } catch (Exception e) {
            log("POST " + method + " failed: " + e);
        }
    }

    static String aes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** 取 json 中某个字符串字段(只适用于本协议的扁平字段) */
    static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static long num(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void log(String msg) {
        System.out.println("[mill " + LocalTime.now().withNano(0) + "] " + msg);
    }
}
