/*
 * Holds one patient record as a plain data object. Lombok's @Data generates its getters, setters,
 * equals, hashCode and toString. Times and the birthday are kept as Long values, and history and
 * habits as lists of Long ids with free-text remarks.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class Patient {
    /**
     * Marked as the document key with the AUTO id type, so the mongo library generates its value.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    // 姓名
    private String name;
    // 性别
    private Integer gender;
    // 就诊号
    private String medicalNumber;
    // 生日
    private Long birthday;
    // 最近就诊
    private Long lastOrderTime;
    // 未知患者号
    private Integer unknownPatientNumber;
    // 是否在用
    private Boolean isExist;
    // 最近修改时间
    private Long modifyTime;
    // 创建时间
    private Long createTime;
    // 合同
    private String contract;
    // 妊娠
    private Integer pregnant;
    // 过敏
    private String allergy;
    // 主管医生id
    private Long doctorId;
    // 主管医生名
    private String doctorName;
    // 既往疾病
    private List<Long> pastMedicalHistory;
    // 既往疾病时间和备注
    private String pastMedicalHistoryRemark;
    // 口腔习惯
    private List<Long> oralHabits;
    // 口腔习惯和备注
    private String oralHabitsRemark;
}
