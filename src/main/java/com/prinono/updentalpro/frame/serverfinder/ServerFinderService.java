package com.prinono.updentalpro.frame.serverfinder;

/**
 * 寻址服务，接受LAN段设备寻址数据包并回调自身信息，该服务的默认监听10300端口
 * <p>
 * 数据包协议：PACKAGE LENGTH : 8 Byte
 * - MAGIC : 4 Byte
 * - SOURCE : 1 Byte
 */
public interface ServerFinderService {

    /**
     * 移除缓存的回调数据
     */
    void removeCallbackData();

    /**
     * 关闭寻址服务
     */
    void stopConnect();

    /**
     * 启动寻址服务
     */
    void startConnect();
}
