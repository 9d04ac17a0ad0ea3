package com.prinono.updentalpro.util;

import java.util.UUID;

public class SerialNoUtil {

    /**
     * 生成服务器唯一id
     */
    public static String serverId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
