/*
 * Exposes two parameterless GET endpoints under localNet/update. read calls
 * UpdateMessageService.read and returns an empty success, while queryCurrentMessage returns the
 * service's UpdateMessageResp wrapped in R. The controller holds no state, and both calls go
 * straight to the service.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.UpdateMessageResp;
import com.prinono.updentalpro.service.UpdateMessageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/update")
public class UpdateMessageController {

    @Autowired
    private UpdateMessageService updateMessageService;

    @GetMapping("read")
    public R<Void> read () {
        updateMessageService.read();
        return R.success();
    }

    @GetMapping("queryCurrentMessage")
    public R<UpdateMessageResp> queryCurrentMessage () {
        return R.success(updateMessageService.queryCurrentMessage());
    }
}
