/*
 * Fetches the cooperative factory list from the remote service and gives each entry a display
 * alias made of the factory name followed by its email in parentheses.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.service.CooperativeFactoryService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CooperativeFactoryServiceImpl implements CooperativeFactoryService {

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    @Override
    public List<CooperativeFactoryDto> getCooperativeFactoryList() {
        List<CooperativeFactoryDto> cooperativeFactoryList = httpRemoteUrlService.getCooperativeFactoryList();
        // A null or empty remote result becomes a new empty list, so callers never receive null.
        if (CollectionUtils.isEmpty(cooperativeFactoryList)) {
            return new ArrayList<>();
        }
        for (CooperativeFactoryDto cooperativeFactoryDto : cooperativeFactoryList) {
            cooperativeFactoryDto.setAlias(cooperativeFactoryDto.getFactoryName() + "(" + cooperativeFactoryDto.getFactoryEmail() + ")");
        }
        return cooperativeFactoryList;
    }
}
