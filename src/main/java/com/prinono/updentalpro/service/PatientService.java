/*
 * Declares patient management: saving from a request, deleting, paging, listing, echo and detail
 * views, visit records filtered by a type string, and producing a patient document.
 */
package com.prinono.updentalpro.service;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.request.PatientPageReq;
import com.prinono.updentalpro.pojo.request.PatientReq;
import com.prinono.updentalpro.pojo.request.PatientVisitRecordResp;
import com.prinono.updentalpro.pojo.response.PatientEchoResp;
import com.prinono.updentalpro.pojo.response.PatientResp;

import java.util.List;

/**
 * <p>
 * 患者表 服务类
 * </p>
 *
 */
public interface PatientService {

    Patient savePatient(PatientReq patientReq);

    Boolean deletePatient(Long patientId);

    PageResult<PatientResp> pagePatient(PageQuery<PatientPageReq> patientPageReq);

    List<PatientEchoResp> getAllPatientList();

    PatientEchoResp getPatientEcho(Long id);

    PatientResp getPatientDetail(Long id);

    List<PatientVisitRecordResp> getPatientVisitRecord(Long id, String type);

    /**
     * Returns the document as bytes for an origin string, while getPatientWord returns nothing, so
     * its output does not come back through the return value.
     */
    byte[] getPatientWordByte(Long id, String origin);

    void getPatientWord(Long id);

}
