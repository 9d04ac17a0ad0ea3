/*
 * Bean named oldPatientRepository, the source read by the patient sync; getAll returns every
 * patient with no filter, through the up3d source.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.Patient;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 当前模块要操作的patient
 *
 * @ClassName PatientRepository
 **/
@Service("oldPatientRepository")
public class PatientRepository extends ServiceImpl<Patient> {

    /**
     * 查询全部
     */
    public List<Patient> getAll(){
        return lambdaQuery().list();
    }
}
