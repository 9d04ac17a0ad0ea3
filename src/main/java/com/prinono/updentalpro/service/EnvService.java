/*
 * Declares one read that returns environment configuration as an EnvResponse.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.response.EnvResponse;

public interface EnvService {

    /**
     * 获取环境信息
     * @return 环境信息
     */
    EnvResponse configuration();
}
