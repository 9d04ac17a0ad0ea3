/*
 * Manages cooperative transfer factories under /cooperativeFactory. Saving and deleting go through
 * HttpRemoteUrlService, while the list is read through CooperativeFactoryService, so writes and
 * reads pass through different services. HttpRemoteUrlService is injected with @Resource, which
 * matches by field name before type, and the other service with @Autowired by type. The controller
 * holds no state.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.http.CooperativeFactoryDto;
import com.prinono.updentalpro.pojo.dto.http.SaveCooperativeFactoryDto;
import com.prinono.updentalpro.service.CooperativeFactoryService;
import com.prinono.updentalpro.service.HttpRemoteUrlService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>合作互传工厂管理类 http访问</p>
 *
 */
@RestController
@RequestMapping("/cooperativeFactory")
public class CooperativeFactoryController {

    /**
     * httpRemoteUrlService
     */
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    /**
     * cooperativeFactoryService
     */
    @Autowired
    private CooperativeFactoryService cooperativeFactoryService;


    /**
     * 保存合作互传工厂
     * @param saveCooperativeFactoryReq
     * @return
     */
    @PostMapping("saveCooperativeFactory")
    public R<Boolean> saveCooperativeFactory(@RequestBody SaveCooperativeFactoryDto saveCooperativeFactoryReq) {
        // The save DTO is not validated here, and the Boolean is whatever the remote URL service
        // reports.
        return R.success(httpRemoteUrlService.saveCooperativeFactory(saveCooperativeFactoryReq));
    }

    /**
     * 删除合作互传工厂
     * @param cooperativeFactoryId
     * @return
     */
    @GetMapping("deleteCooperativeFactory")
    public R<Boolean> deleteCooperativeFactory(@RequestParam("cooperativeFactoryId") Long cooperativeFactoryId) {
        // cooperativeFactoryId is an explicitly named, required query parameter, and deletion goes
        // through the remote URL service, not the factory service.
        return R.success(httpRemoteUrlService.deleteCooperativeFactory(cooperativeFactoryId));
    }

    /**
     * 获取合作互传工厂列表
     * @return
     */
    @GetMapping("getCooperativeFactoryList")
    public R<List<CooperativeFactoryDto>> getCooperativeFactoryList() {
        // Listing is the only call served by CooperativeFactoryService.
        return R.success(cooperativeFactoryService.getCooperativeFactoryList());
    }

}
