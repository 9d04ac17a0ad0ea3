package com.prinono.updentalpro.pojo.dto.http;

import java.util.List;

import lombok.Data;

@Data
public class IntraShareGroupReq {
    private Long orderId;
    private List<Long> groupIds;
    private String remarks;
    private String patientName;
    private Integer gender;
    private Long birthday;
    private Integer pregnant;
    // 口腔习惯
    private String oralHabits;
}
