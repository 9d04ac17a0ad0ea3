/*
 * Response object for a patient's profile fields, made a Lombok data class so getters, setters,
 * equals and toString are generated. Past medical history and oral habits each carry an id list, a
 * string list and a free-text remark.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.Collections;
import java.util.List;

@Data
public class PatientResp {
    private Long id;
    private String name;
    private Integer gender;
    private String medicalNumber;
    private Long birthday;
    private Long lastOrderTime;
    private Long modifyTime;
    private Long createTime;
    private String contract;
    private Integer pregnant;
    private String allergy;
    private Long doctorId;
    private String doctorName;
    //past medical history
    private List<Long> pastMedicalHistory = Collections.emptyList();
    private String pastMedicalHistoryRemark;
    private List<String> pastMedicalHistoryList;
    //oral habits
    private List<String> oralHabitsList;
    /**
     * Like pastMedicalHistory, this starts as an immutable empty list instead of null, so callers
     * can iterate it unset; a setter replaces it, while adding to the default would throw.
     */
    private List<Long> oralHabits = Collections.emptyList();
    private String oralHabitsRemark;

}
