/*
 * UDP discovery responder: on bean init it opens a socket on the configured port and starts a
 * background thread that receives 8-byte packets and hands each one to handleMessage. That handler
 * decodes a 4-byte magic and a source byte, logs them, and replies to the sender only while the
 * volatile connectable flag is on and the magic matches. The reply is a binary frame of magic,
 * port, JSON length and JSON, whose DTO is built once from the current hotspot and server ID. The
 * DTO is then cached until removeCallbackData clears it, and startConnect/stopConnect only flip
 * the flag.
 */
package com.prinono.updentalpro.frame.serverfinder;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.pojo.dto.ServerFinderCallbackDataDto;
import com.prinono.updentalpro.pojo.response.HotSpotResp;
import com.prinono.updentalpro.service.HotSpotService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ServerFinderServiceImpl implements ServerFinderService {

    private static final Logger log = LoggerFactory.getLogger(ServerFinderServiceImpl.class);

    /**
     * Also written into every reply frame and into the JSON port field.
     */
    @Value("${config.server-finder.port:10300}")
    private Integer findServerPort;

    /**
     * Must encode to exactly 4 bytes, both to match incoming packets and to build replies.
     */
    @Value("${config.server-finder.magic:UP3D}")
    private String protocolMagic;

    /**
     * Shared by the receiver thread for receive and by handleMessage for send.
     */
    private DatagramSocket server;

    /**
     * 回调信息引用
     * 缓存类型内容作为引用，在回调信息变更时更新内容。
     */
    private ServerFinderCallbackDataDto callbackDataReference;

    /**
     * 更新回调数据时的锁
     */
    private final Object updateLock = new Object();

    /**
     * 是否允许连接
     */
    private volatile boolean isConnectable = false;

    @Autowired
    private HotSpotService hotSpotService;

    @Autowired
    private PersistCache persistCache;

    /**
     * 初始化寻址服务
     */
    @PostConstruct
    public void init() {
        // A bind failure is rethrown, which stops the bean from being created.
        try {
            // 构建server端口
            server = new DatagramSocket(findServerPort);
        } catch (SocketException e) {
            log.error("构建寻址服务UDP失败");
            throw new RuntimeException(e);
        }

        try {
            // 启动接收端的任务
            Receiver receiver = new Receiver(server, this::handleMessage);
            // The receiver loop never returns, so this thread lives for the rest of the process.
            new Thread(receiver).start();
            log.info("寻址服务启动，端口号：{}", findServerPort);
        } catch (Exception e) {
            log.error("启动寻址服务失败：", e);
        }
    }

    @Override
    public void removeCallbackData() {
        synchronized (updateLock) {
            // The next reply rebuilds the DTO, picking up the current hotspot name, password flag
            // and server ID.
            callbackDataReference = null;
        }
    }

    @Override
    public synchronized void stopConnect() {
        isConnectable = false;
    }

    @Override
    public synchronized void startConnect() {
        isConnectable = true;
    }

    /**
     * 使用缓存的callbackDataReference 构建callbackDataDto
     *
     * @return Server注册信息
     */
    private ServerFinderCallbackDataDto buildCallbackDataDto() {
        // Fast path without the lock once the DTO is cached.
        if (callbackDataReference != null) {
            return callbackDataReference;
        }

        synchronized (updateLock) {
            // Rechecked under the lock so that threads that waited while another built the DTO
            // reuse it instead of building it again.
            if (callbackDataReference != null) {
                return callbackDataReference;
            }
            // Hotspot name and password flag are read only at build time; later hotspot changes
            // show up only after removeCallbackData.
            HotSpotResp hotSpot = hotSpotService.getMyHotSpot();
            ServerFinderCallbackDataDto newData = new ServerFinderCallbackDataDto()
                    .setCode(200)
                    .setTerminal(hotSpot.getHotSpotName())
                    .setIsNeedPassword(hotSpot.getIsNeedPassword())
                    .setPort(findServerPort)
                    .setSource("soreal")
                    .setServerId(persistCache.get(PersistKey.SERVER_ID))
            ;


            callbackDataReference = newData;
            return newData;
        }
    }

    /**
     * 获取回调数据
     *
     * @return magic(4Byte) + 寻址服务UDP监听的端口(4Byte) + json长度(4Byte) + UTF-8编码的Server注册信息json
     */
    private synchronized byte[] buildCallbackData() {
        byte[] magicBytes = protocolMagic.getBytes();
        // ByteBuffer writes big-endian, so the default port 10300 (0x283C) becomes 00 00 28 3C.
        byte[] portBytes = ByteBuffer.allocate(4).putInt(findServerPort).array();

        // Throws IllegalArgumentException when the magic is not 4 bytes; handleMessage catches it
        // and logs it, so no reply is sent.
        if (magicBytes.length != 4)
            throw new IllegalArgumentException("config.server-finder.magic必须是4字节长度");

        ServerFinderCallbackDataDto serverFinderCallbackDataDto = buildCallbackDataDto();
        byte[] bytes = JSON.toJSONString(serverFinderCallbackDataDto).getBytes(StandardCharsets.UTF_8);
        byte[] jsonLength = ByteBuffer.allocate(4).putInt(bytes.length).array();

        // 拼接 magic(4Byte) + port(4byte) + json长度(4Byte) + json内容(不固定)
        byte[] callbackData = new byte[bytes.length + 12];
        // magic
        callbackData[0] = magicBytes[0];
        callbackData[1] = magicBytes[1];
        callbackData[2] = magicBytes[2];
        callbackData[3] = magicBytes[3];
        // port
        callbackData[4] = portBytes[0];
        callbackData[5] = portBytes[1];
        callbackData[6] = portBytes[2];
        callbackData[7] = portBytes[3];
        // json 长度
        callbackData[8] = jsonLength[0];
        callbackData[9] = jsonLength[1];
        callbackData[10] = jsonLength[2];
        callbackData[11] = jsonLength[3];
        // json
        System.arraycopy(bytes, 0, callbackData, 12, bytes.length);

        return callbackData;
    }

    /**
     * Runs on the receiver thread, so the next packet is not read until this reply has been sent.
     */
    private void handleMessage(DatagramPacket packet) {
        InetAddress address = packet.getAddress();
        String ip = address.getHostAddress();
        int port = packet.getPort();

        // raw-data
        byte[] data = packet.getData();
        log.info("接收寻址访问数据: IP[{}], RAW-DATA[{}]", ip, Arrays.toString(data));
        // decode
        String magic = decodeMagic(data);
        FinderClientSource clientSource = decodeClientSource(data);
        log.info("解码后的数据：MAGIC[{}], SOURCE[{}]", magic, clientSource);

        // is protocol correct
        if (!isConnectable)
            return;
        if (!protocolCheck(magic, port))
            return;

        // 回调地址
        try {
            byte[] callbackData = buildCallbackData();
            // The reply goes back to the sender's own address and port.
            DatagramPacket callbackPacket = new DatagramPacket(callbackData, callbackData.length, address, port);
            server.send(callbackPacket);
        } catch (Exception e) {
            log.error("回调发送数据错误：", e);
        }
    }

    private String decodeMagic(byte[] data) {
        // Takes the first 4 bytes and converts them with the platform default charset; the result
        // is compared to protocolMagic in protocolCheck.
        byte[] decode = new byte[]{
                data[0],
                data[1],
                data[2],
                data[3],
        };
        return new String(decode);
    }

    private FinderClientSource decodeClientSource(byte[] data) {
        // Otherwise the fifth byte is looked up by code, e.g. 1 gives CNC and 9 gives UNKNOWN.
        if (data.length < 5) return FinderClientSource.UNKNOWN;
        return FinderClientSource.getByCode(data[4]);
    }

    /**
     * 建立UDP寻址服务接收对象，监听端口包并执行后续操作
     */
    private static class Receiver implements Runnable {
        private final DatagramSocket server;

        private final Consumer<DatagramPacket> packageHandler;

        public Receiver(DatagramSocket server, Consumer<DatagramPacket> packageHandler) {
            this.server = server;
            this.packageHandler = packageHandler;
        }

        @Override
        public void run() {
            //noinspection InfiniteLoopStatement
            while (true) {
                // 建立接收对象
                byte[] data = new byte[8];
                // A fresh buffer on each pass keeps the packet passed to the handler from being
                // overwritten by the next receive.
                DatagramPacket packet = new DatagramPacket(data, data.length);
                // 获取客户端数据
                try {
                    server.receive(packet);
                    packageHandler.accept(packet);
                } catch (IOException e) {
                    // Receive errors are logged and the loop continues with the next packet.
                    log.error("寻址服务接收数据失败：", e);
                }
            }
        }
    }

    /**
     * data格式：MAGIC（4Byte）+ SOURCE（1Byte）
     * 协议检查：MAGIC正确、端口正确
     *
     * @param magic data解码出的MAGIC值
     * @param port  发送方的端口
     * @return 是否符合协议
     */
    private boolean protocolCheck(String magic, int port) {
        if (!protocolMagic.equals(magic))
            return false;
        // The magic must equal the configured string exactly; a sender port outside 0–65535 is
        // rejected.
        return (0 <= port && port <= 65535);
    }

}
