/*
 * Handles cooperation messages under localNet/cooperate, a mapping written without a leading
 * slash, which Spring resolves the same way. It can save one message, list all, or remove one by
 * id, each through a single call to CooperateMessageService.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.CooperateMessage;
import com.prinono.updentalpro.pojo.request.CooperateReq;
import com.prinono.updentalpro.service.CooperateMessageService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>合作伙伴控制层</p>
 *
 */
@RestController
@RequestMapping("localNet/cooperate")
public class CooperateMessageController {

    @Autowired
    private CooperateMessageService cooperateMessageService;


    /**
     * 保存合作信息
     * @param cooperateReq
     * @return
     */
    @PostMapping("saveCooperate")
    public R<Void> saveCooperate(@RequestBody CooperateReq cooperateReq){
        // The request goes to the service as it is, and the endpoint returns no data.
        cooperateMessageService.save(cooperateReq);
        return R.success();
    }

    /**
     * 获取合作信息列表
     * @return
     */
    @GetMapping("getCooperateList")
    public R<List<CooperateMessage>> getCooperateList(){
        return R.success(cooperateMessageService.getCooperateList());
    }


    /**
     * 删除合作信息
     * @param id
     * @return
     */
    @PostMapping("removeCooperateById")
    public R<Void> removeCooperateById(@RequestParam Long id){
        // This is a POST, but id comes from a request parameter rather than the body, so it must
        // be sent in the query string or as form data; an id inside a JSON body is not read.
        cooperateMessageService.removeCooperateById(id);
        return R.success();
    }

}
