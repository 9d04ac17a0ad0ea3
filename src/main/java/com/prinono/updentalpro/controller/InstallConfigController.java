/*
 * Exposes localNet/install endpoints for installation settings. These cover saving and reading the
 * install config, the home page function setting and the recommended software list. They also set
 * flags for full-mouth mode, the dual-colour tray and colour initialisation. Each method passes
 * its parameters to InstallConfigService unchanged. Setters return an empty R, and getters wrap
 * the service's value.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.http.SorealSoftwareDto;
import com.prinono.updentalpro.pojo.request.InstallConfigReq;
import com.prinono.updentalpro.pojo.response.InstallConfigResp;
import com.prinono.updentalpro.service.InstallConfigService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/install")
public class InstallConfigController {

    @Autowired
    private InstallConfigService installConfigService;

    @PostMapping("saveInstallConfig")
    public R<Void> saveInstallConfig(@RequestBody InstallConfigReq installConfigReq){
        // The response carries no data, so success means only that the save did not throw.
        installConfigService.saveInstallConfig(installConfigReq);
        return R.success();
    }

    @GetMapping("getInstallConfig")
    public R<InstallConfigResp> getInstallConfig(){
        // Returns the install config as InstallConfigResp, separate from the request type used to
        // save it.
        return R.success(installConfigService.getInstallConfig());
    }
    /**
     * 获取首页功能展示配置
     */
    @GetMapping("getHomePageFunctionConfig")
    public R<Integer> getHomePageFunctionConfig(){
        // The home page setting comes back as an Integer from the service.
        return R.success(installConfigService.getHomePageFunctionConfig());
    }

    /**
     * 获取推荐的软件列表
     */
    @GetMapping("getRecommendedSoftwareList")
    public R<List<SorealSoftwareDto>> getRecommendedSoftwareList(@RequestParam(value = "version", required = false) String version) {
        // version is optional and reaches the service as null when it is omitted.
        return R.success(installConfigService.getRecommendedSoftwareList(version));
    }
    /**
     * 启用全口模式
     */
    @GetMapping("enableFullMouth")
    public R<Void> enableFullMouth(@RequestParam Integer fullMouth){
        // fullMouth is a required Integer flag and is passed as is.
        installConfigService.enableFullMouth(fullMouth);
        return R.success();
    }

    @GetMapping("enableDualColorTray")
    public R<Void> enableDualColorTray(@RequestParam Integer enable){
        // The enable value is written through enableDualColorTray, and queryDualColorTray reads
        // the setting back as a Boolean.
        installConfigService.enableDualColorTray(enable);
        return R.success();
    }

    @GetMapping("queryDualColorTray")
    public R<Boolean> queryDualColorTray(){
        return R.success(installConfigService.queryDualColorTray());
    }

    @GetMapping("initColor")
    public R<Void> initColor(@RequestParam("init") Integer init) {
        // The query parameter is named init explicitly and is required.
        installConfigService.initColor(init);
        return R.success();
    }
}
