/*
 * Fixed keys for PersistCache. Each constant's key string is both the k value stored in Mongo and
 * the object that PersistCache.save locks on.
 */
package com.prinono.updentalpro.frame.persistcache;

public enum PersistKey{
    /**
     * 软件唯一id
     */
    SERVER_ID("server_id"),
    /**
     * 上次成功连接的机床
     */
    LAST_CONNECTED_CNC("last_connected_cnc"),
    /**
     * 备份开关
     */
    BACKUP_SWITCH("backup_switch"),
    /**
     * 备份时间
     */
    BACKUP_TIME("backup_time");

    public final String key;

    PersistKey(String key) {
        this.key = key;
    }
}
