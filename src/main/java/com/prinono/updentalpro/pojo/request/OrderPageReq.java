/*
 * Carries the order paging and filter parameters, with getters and setters generated by Lombok.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class OrderPageReq {

    private String keyword;

    private Integer chairOrderStatus;

    private Integer orderType;

    /**
     * Starts at zero rather than null when the caller never sets it.
     */
    private Integer recentDays = 0;

    private Integer startTime;

    private Integer endTime;

    private Boolean hasSent;

    private String rootPath;

    private Long patientId;
}
