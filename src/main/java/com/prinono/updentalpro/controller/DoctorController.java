/*
 * Exposes doctor endpoints under /localNet/doctor: one lists the doctors that DoctorService
 * returns and one deletes a doctor by id. Each result is wrapped in R.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.DoctorResp;
import com.prinono.updentalpro.service.DoctorService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/localNet/doctor")
public class DoctorController {

    @Autowired
    private DoctorService doctorService;


    /**
     * 获取用户绑定的所有医生数据
     */
    @GetMapping("getAllDoctorList")
    public R<List<DoctorResp>> getAllDoctorList(){
        return R.success(doctorService.getAllDoctorList());
    }


    @GetMapping("deleteDoctor")
    public R<Boolean> deleteDoctor(@RequestParam(value = "doctorId") Long doctorId){
        // The doctorId query parameter is required, and the Boolean from deleteDoctor is returned
        // unchanged.
        return R.success(doctorService.deleteDoctor(doctorId));
    }
}
