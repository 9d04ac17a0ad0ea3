/*
 * Manages design parameter records under localNet/saasCompanyDesignParam through
 * SaasCompanyDesignParamService. Save and delete return an empty success. Page returns the current
 * page plus the total count, and detail returns the service's detail response.
 */
package com.prinono.updentalpro.controller;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.request.AddSaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.response.SaasCompanyDesignParamDetailRes;
import com.prinono.updentalpro.service.SaasCompanyDesignParamService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * saas公司新增本体参数
 */
@Slf4j
@RestController
@RequestMapping("localNet/saasCompanyDesignParam")
public class SaasCompanyDesignParamController {

    @Autowired
    private  SaasCompanyDesignParamService saasCompanyDesignParamService;

    @PostMapping("save")
    public R save(@RequestBody AddSaasCompanyDesignParam param){
        saasCompanyDesignParamService.save(param);
        return R.success();
    }

    @GetMapping("delete")
    public R delete(@RequestParam Long id){
       // Delete is exposed over GET with the id as a query parameter; nothing from the service is
       // returned to the client.
       saasCompanyDesignParamService.delete(id);
       return R.success();
    }

    @PostMapping("page")
    public R<List<SaasCompanyDesignParam>> page(@RequestBody PageQuery pageQuery){
        PageResult<SaasCompanyDesignParam> page = saasCompanyDesignParamService.page(pageQuery);
        return R.success(page.getContentData(), page.getTotalSize());
    }

    @GetMapping("detail")
    public R<SaasCompanyDesignParamDetailRes> detail(@RequestParam Long id){
        return R.success(saasCompanyDesignParamService.detail(id));
    }
}
