package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

/**
 * 本机热点(局域网发现)设置
 */
@Data
public class HotSpot {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 热点名称
    private String name;

    private String password;

    // 是否允许连接
    private Boolean isConnectable;

    // 是否需要密码
    private Boolean isNeedPassword;
}
