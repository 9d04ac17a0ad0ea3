/*
 * Websocket connection states with int status codes: 0 dead, 1 alive, 2 timed out.
 */
package com.prinono.updentalpro.enums;

public enum WebSocketStatusEnum {
    /**
     * websocket 死亡
     */
    DEATH(0),
    /**
     * websocket 存活
     */
    SURVIVAL(1),
    /**
     * websocket 超时
     */
    TIMEOUT(2);

    public final int status;

    WebSocketStatusEnum(int status) {
        this.status = status;
    }
}
