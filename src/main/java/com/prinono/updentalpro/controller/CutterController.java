/*
 * Serves one GET endpoint, localNet/cutter/getCutterList, which returns the cutters that
 * CutterService lists for the equipment id in the query string, wrapped in R.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.entity.Cutter;
import com.prinono.updentalpro.service.CutterService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/cutter")
public class CutterController {

    @Autowired
    private CutterService cutterService;

    @GetMapping("getCutterList")
    public R<List<Cutter>> getCutterList(@RequestParam Long equipmentId) {
        // equipmentId is a required query parameter, so Spring rejects a request without it before
        // the service is called.
        return R.success(cutterService.getCutterList(equipmentId));
    }
}
