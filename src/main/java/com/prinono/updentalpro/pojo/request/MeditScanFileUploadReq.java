/*
 * Lombok holder that pairs a name and a Long time with a list of file path strings.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.util.List;

@Data
public class MeditScanFileUploadReq {
    private String patientName;

    private Long createTime;

    private List<String> filePathList;
}
