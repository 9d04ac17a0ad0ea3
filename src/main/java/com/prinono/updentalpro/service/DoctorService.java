/*
 * Declares doctor records: saving returns the stored Doctor, listing yields DoctorResp views,
 * deletion by ID reports a Boolean.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.Doctor;
import com.prinono.updentalpro.pojo.response.DoctorResp;

import java.util.List;

public interface DoctorService {

    Doctor saveDoctor(Doctor doctor);

    List<DoctorResp> getAllDoctorList();

    Boolean deleteDoctor(Long doctorId);
}
