/*
 * Saves, deletes and lists remarks under /localNet/remark through RemarkService, wrapping each
 * result in an R success response.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.Remark;
import com.prinono.updentalpro.pojo.request.SaveRemarkReq;
import com.prinono.updentalpro.service.RemarkService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/remark")
public class RemarkController {

    @Autowired
    private RemarkService remarkService;

    @PostMapping("saveRemark")
    public R<Boolean> saveRemark(@RequestBody SaveRemarkReq saveRemarkReq ) {
        // The body is unpacked before the service call, so only its remark and type values are
        // forwarded.
        return R.success(remarkService.saveRemark(saveRemarkReq.getRemark(),saveRemarkReq.getType()));
    }
    @GetMapping("deleteRemark")
    public R<Boolean> deleteRemark(@RequestParam Long remarkId) {
        return R.success(remarkService.deleteRemark(remarkId));
    }
    /**
     * Lists the remarks for one Integer type, the same kind of value passed as type when saving.
     */
    @GetMapping("getRemarkList")
    public R<List<Remark>> getRemarkList(@RequestParam Integer type) {
        return R.success(remarkService.getRemarkList(type));
    }
}
