/*
 * Exposes one endpoint under localNet/temp that returns host name details for an order and
 * software type through the concrete TempService from the service.impl package, wrapped in
 * R.success.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.TempHostResp;
import com.prinono.updentalpro.service.impl.TempService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/temp")
public class TempController {
    @Autowired
    private TempService tempService;

    @GetMapping("getHostName")
    public R<TempHostResp> getHostName(@RequestParam Long orderId, @RequestParam Integer softWareType){
        return R.success(tempService.getHostName(orderId, softWareType));
    }
}
