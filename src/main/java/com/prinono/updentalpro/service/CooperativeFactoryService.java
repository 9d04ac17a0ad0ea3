/*
 * Declares a single read that returns the list of cooperative factories as CooperativeFactoryDto
 * objects.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;

import java.util.List;

public interface CooperativeFactoryService {
    /**
     * 获取合作工厂列表
     * @return 返回合作工厂列表
     */
    List<CooperativeFactoryDto> getCooperativeFactoryList();

}
