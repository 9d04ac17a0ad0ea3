package com.prinono.updentalpro.frame.configreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.prinono.updentalpro.dao.RegistryMapper;
import com.prinono.updentalpro.pojo.entity.Registry;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 启动时按 @SysConfigMapper 读取 json 列表到 ConfigMapper, 供各 Mapper 查询
 */
class ConfigMapperTest {

    @Test
    void readerLoadsShippedJsonListIntoMapperLookups() {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(RegistryMapper.class);
        context.refresh();
        RegistryMapper mapper = context.getBean(RegistryMapper.class);
        // 读取前为空, 使用方据此等待加载完成
        assertNull(mapper.getAll());

        ConfigMapperReader reader = new ConfigMapperReader();
        ReflectionTestUtils.setField(reader, "applicationContext", context);
        reader.run(null);
        context.close();

        Registry denture = mapper.getById(151L);
        assertEquals(denture, mapper.getByType(denture.getProductType()));
        assertEquals(denture, mapper.getBySoftWareType(denture.getSoftwareType()));
        assertNull(mapper.getById(999L));
    }
}
