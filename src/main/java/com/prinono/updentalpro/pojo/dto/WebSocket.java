/*
 * Holds one WebSocket connection with its prefix, sid and last heartbeat time, which decide the
 * connection's identifier and whether it still counts as alive.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.util.DateUtil;
import com.prinono.updentalpro.util.IdentifierUtil;

import java.util.Objects;

import javax.websocket.Session;

import lombok.Data;

@Data
public class WebSocket{

    private Session session;
    private String prefix;
    private String sid;
    private Long lastHeart;

    public WebSocket(Session session, String prefix ,String sid,long lastHeart ) {
        this.session = session;
        this.prefix = prefix;
        this.sid = sid;
        this.lastHeart = lastHeart;
    }

    public String getIdentifier(){
        return IdentifierUtil.getIdentifier(prefix,getSid());
    }
    /**
     * A null lastHeart is set to 0 here. The connection is alive while now minus lastHeart is at
     * most 60, so with now 1000, lastHeart 950 gives 50 and is alive, and 939 gives 61 and is not.
     */
    public boolean isAlive(){
        if (Objects.isNull(lastHeart)){
            lastHeart = 0L;
        }
        return DateUtil.getNowTime() - lastHeart <= 60;
    }

    /**
     * Only drops the reference; the session is not closed here.
     */
    public void release(){
        session=null;
    }
}
