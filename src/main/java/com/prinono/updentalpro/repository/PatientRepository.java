/*
 * Queries and soft-deletes Patient documents in MongoDB, where live patients are those with
 * isExist true. pagePatient filters by keyword through Spring Criteria and pages the result with
 * MongoHelper, always with the newest lastOrderTime first.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.model.PageResult;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.frame.SortModel;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.request.PatientPageReq;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class PatientRepository extends ServiceImpl<Patient> {

    @Autowired
    private MongoHelper mongoHelper;

    /**
     * Counts the live patients that have an unknownPatientNumber and returns that count plus one.
     * With none it returns 1, and with 4 it returns 5; the stored numbers themselves are not read.
     */
    public int getUnknowPatientNumberMax() {
        List<Patient> list = lambdaQuery().eq(Patient::getIsExist, true)
                .ne(Patient::getUnknownPatientNumber, null)
                .list();
        if (CollectionUtils.isEmpty(list)) {
            return 1;
        }
        return list.size() + 1;
    }

    public List<Patient> getAllPatientList() {
        return lambdaQuery().eq(Patient::getIsExist, true)
                .orderByDesc(Patient::getLastOrderTime)
                .list();
    }

    public PageResult<Patient> pagePatient(PatientPageReq patientPageReq, Integer pageSize, Integer pageNum) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        // StringUtils.isEmpty is true for both null and "", so either one skips the keyword
        // filter. Otherwise the quoted keyword matches literally in any of doctorName, name or
        // medicalNumber.
        if (!StringUtils.isEmpty(patientPageReq.getKeyword())) {
            String keywordPattern = Pattern.quote(patientPageReq.getKeyword());
            List<Criteria> criteriaList = new ArrayList<>();
            criteriaList.add(Criteria.where("doctorName").regex(keywordPattern));
            criteriaList.add(Criteria.where("name").regex(keywordPattern));
            criteriaList.add(Criteria.where("medicalNumber").regex(keywordPattern));
            criteria.orOperator(criteriaList.toArray(new Criteria[criteriaList.size()]));
        }
        criteria.and("isExist").is(true);
        query.addCriteria(criteria);

        List<SortModel> sort = new ArrayList<>();
        sort.add(new SortModel("lastOrderTime", false));//最后更新时间降序
        return mongoHelper.pageQuery(query, sort, Patient.class, pageSize, pageNum);
    }

    public Boolean deletePatient(Long patientId) {
        // Soft delete that clears only isExist and returns the result of the update.
        return lambdaUpdate().eq(Patient::getId, patientId).set(Patient::getIsExist, false).update();
    }
}
