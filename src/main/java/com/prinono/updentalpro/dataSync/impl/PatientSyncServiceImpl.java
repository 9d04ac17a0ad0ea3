/*
 * Copies every patient read through the old-schema repository into the new patient store, once.
 * patientSync loads all old patients and returns early when there are none or the target already
 * holds rows. Otherwise it maps each record field by field, saves the whole list in one batch,
 * then refreshes the counter keyed by the old Patient class. Both paths return true; repository
 * exceptions are not caught and reach the caller.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.Patient;
import com.prinono.updentalpro.dataSync.repository.PatientRepository;
import com.prinono.updentalpro.dataSync.service.PatientSyncService;
import com.prinono.updentalpro.frame.MongoCounters.MongoCounters;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 患者表同步实现层
 *
 * @ClassName PatientSyncServiceImpl
 **/
@Service
public class PatientSyncServiceImpl implements PatientSyncService {

    private static final Logger log = LoggerFactory.getLogger(PatientSyncServiceImpl.class);


    @Autowired
    private PatientRepository oldPatientRepository;

    @Autowired
    private com.prinono.updentalpro.repository.PatientRepository patientRepository;

    @Autowired
    private MongoCounters mongoCounters;

    /**
     * 同步
     */
    @Override
    public Boolean patientSync() {
        List<Patient> allOldPatients = oldPatientRepository.getAll();
        // The count check makes this one-shot: once any patient exists in the target, later runs
        // write nothing.
        if (CollectionUtils.isEmpty(allOldPatients) || patientRepository.count() > 0) {
            log.info("[Patient]表同步完成");
            return true;
        } else {
            List<com.prinono.updentalpro.pojo.entity.Patient> newPatientList = new ArrayList<>();
            for (Patient oldPatient : allOldPatients) {
                com.prinono.updentalpro.pojo.entity.Patient patient = new com.prinono.updentalpro.pojo.entity.Patient();
                patient.setId(oldPatient.getId());
                patient.setName(oldPatient.getName());
                patient.setGender(oldPatient.getSex());
                patient.setMedicalNumber(oldPatient.getMidicalNumber());
                patient.setBirthday(oldPatient.getBirthday());
                patient.setLastOrderTime(oldPatient.getNewOrderTime());
                patient.setUnknownPatientNumber(oldPatient.getUnKnowPatientNumber());
                // isExist is true only when isDelete is non-null and equals 1; for example 0 or
                // null both give false.
                patient.setIsExist(!ObjectUtils.isEmpty(oldPatient.getIsDelete()) && 1 == oldPatient.getIsDelete());
                patient.setModifyTime(oldPatient.getGmtModified());
                patient.setCreateTime(oldPatient.getGmtCreate());
                // The old record has no pregnancy field, so every migrated patient starts at 0.
                patient.setPregnant(0);
                newPatientList.add(patient);
            }
            patientRepository.saveBatch(newPatientList);
            // Reached only on the path that wrote rows, and only after the batch save has
            // returned.
            mongoCounters.refreshSingleMongoCounters(Patient.class);
            log.info("[Patient]表同步完成");
            return true;
        }
    }
}
