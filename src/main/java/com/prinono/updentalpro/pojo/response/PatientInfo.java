/*
 * Holds a patient name and creation time; createdTime is primitive, so an unset value is zero, not
 * null.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class PatientInfo {
    private String patientName;
    private long createdTime;
}
