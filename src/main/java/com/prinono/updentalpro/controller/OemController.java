/*
 * Exposes a single parameterless read endpoint under localNet/oem that returns OemService's OEM
 * details wrapped in R.success.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.OemResp;
import com.prinono.updentalpro.service.OemService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/oem")
public class OemController {

    @Autowired
    private OemService oemService;

    @GetMapping("getOemDetail")
    public R<OemResp> getOemDetail(){
        return R.success(oemService.getOemDetail());
    }
}
