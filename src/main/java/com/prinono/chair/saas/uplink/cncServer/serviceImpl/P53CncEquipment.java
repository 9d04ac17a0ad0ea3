/*
 * Registers this single bean with its parent under ten system-type keys, so each of those types is
 * handled as the 53 type; @Primary makes it the preferred candidate when several beans of its type
 * exist.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 将多个系统类型注册为使用53型设备处理
 **/
@Primary
@Service
public class P53CncEquipment extends TypeOf53CncEquipment {

    public void afterPropertiesSet() throws Exception {
        super.register("1",this);
        super.register("4",this);
        super.register("6",this);
        super.register("5",this);
        super.register("7",this);
        super.register("9",this);
        super.register("16",this);
        super.register("17",this);
        super.register("18",this);
        super.register("19",this);

    }



}
