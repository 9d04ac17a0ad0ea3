/*
 * Saves, lists and deletes doctors, delegating storage to the doctor repository and copying rows
 * into response objects for the list.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.entity.Doctor;
import com.prinono.updentalpro.pojo.response.DoctorResp;
import com.prinono.updentalpro.repository.DoctorRepository;
import com.prinono.updentalpro.service.DoctorService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class DoctorServiceImpl implements DoctorService {

    @Autowired
    private DoctorRepository doctorRepository;

    @Override
    public Doctor saveDoctor(Doctor doctor) {
        // A doctor with an empty name is returned unchanged and never stored.
        if (ObjectUtils.isEmpty(doctor.getName())){
            return doctor;
        }

        // No id means a new record: the last-order, modify and create times are all set to now and
        // isExist is set to true before saving. With an id, only the modify time is refreshed
        // before updateById.
        if (ObjectUtils.isEmpty(doctor.getId())){
            doctor.setName(doctor.getName());
            doctor.setLastOrderTime(DateUtil.getNowTime());
            doctor.setModifyTime(DateUtil.getNowTime());
            doctor.setCreateTime(DateUtil.getNowTime());
            doctor.setIsExist(true);
            doctorRepository.save(doctor);
        }else {
            doctor.setModifyTime(DateUtil.getNowTime());
            doctorRepository.updateById(doctor);
        }

        return doctor;
    }

    @Override
    public List<DoctorResp> getAllDoctorList() {
        // Copies each repository row into a DoctorResp through BeanCopierUtil.
        return BeanCopierUtil.copyList(doctorRepository.getAllDoctorList(),DoctorResp.class);
    }

    @Override
    public Boolean deleteDoctor(Long doctorId) {
        return doctorRepository.deleteDoctorById(doctorId);
    }
}
