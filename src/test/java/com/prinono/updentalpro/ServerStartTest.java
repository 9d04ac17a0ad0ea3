package com.prinono.updentalpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.dao.RegistryMapper;
import com.prinono.updentalpro.dao.SysEquipmentMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 启动: 上下文在替身上起来, 启动 runner 跑完, 请求到达控制器
 */
class ServerStartTest extends JobTestBase {

    @Autowired
    private RegistryMapper registryMapper;
    @Autowired
    private SysEquipmentMapper sysEquipmentMapper;

    @Test
    void contextStartsAndRequestReachesController() throws Exception {
        // ConfigMapperReader 已读入 config/*.json
        assertFalse(registryMapper.getAll().isEmpty());
        assertFalse(sysEquipmentMapper.getAll().isEmpty());

        JSONObject ping = getJson("/localNet/net/ping");
        assertEquals(200, ping.getIntValue("code"));
        assertTrue(ping.getBooleanValue("data"));
    }
}
