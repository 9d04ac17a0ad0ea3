/*
 * Doctor records are soft-deleted through a boolean isExist flag: listing returns only doctors
 * flagged true, and deletion sets the flag to false rather than removing the document.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Doctor;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DoctorRepository extends ServiceImpl<Doctor> {

    /**
     * 获取所有的医生信息
     *
     * @return 医生信息
     */
    public List<Doctor> getAllDoctorList() {
        // The most recent lastOrderTime comes first.
        return lambdaQuery()
                .eq(Doctor::getIsExist, true)
                .orderByDesc(Doctor::getLastOrderTime)
                .list();
    }

    /**
     * 根据 doctorId 删除一条医生信息
     *
     * @param doctorId 医生id
     * @return 是否更新成功
     */
    public Boolean deleteDoctorById(Long doctorId) {
        // There is no isExist condition, so an already deleted doctor is still matched.
        return lambdaUpdate()
                .eq(Doctor::getId, doctorId)
                .set(Doctor::getIsExist, false)
                .update();
    }
}
