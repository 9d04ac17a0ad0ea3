package com.prinono.updentalpro.frame.configreader;

import java.util.List;

/**
 * 配置文件数据, 启动时由 ConfigMapperReader 按 @SysConfigMapper 指定的 json 列表填充
 */
public abstract class ConfigMapper<T> {

    protected volatile List<T> data;

    public List<T> getAll() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
