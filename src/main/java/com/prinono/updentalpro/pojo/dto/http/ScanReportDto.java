/*
 * Lombok data holder whose chained setters return this for fluent building.
 */
package com.prinono.updentalpro.pojo.dto.http;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ScanReportDto {
    private Long id;
    private Long tradeinfoId;
    private Integer questionType;
    private Integer questionDetail;
    private String image;
    private String reportMemo;
    private String points;
    private Long createTime;
    /**
     * Starts as false instead of null, though the setter can still store null.
     */
    private Boolean isSync = false;
}
