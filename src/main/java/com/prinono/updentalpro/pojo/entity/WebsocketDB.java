package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * websocket 连接记录(由 WebSocket 复制属性)
 */
@Data
public class WebsocketDB {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 前缀 + sid
    private String identifier;

    private String prefix;

    private String sid;

    // 最近心跳时间
    private Long lastHeart;

    // 连接状态 WebSocketStatusEnum
    private Integer isAlive;
}
