/*
 * Holds an automatic CAM batch's details as plain fields, with accessors generated by Lombok's
 * @Data.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.OrderAutoCamDto;

import java.util.List;

import lombok.Data;

@Data
public class AutoCamBatchDetailInfoResp {
    private Long id;
    private Integer status;
    private List<Long> noFoundModelIds;
    private List<OrderAutoCamDto> autoCams;
    /**
     * Boxed Boolean, so it may be null.
     */
    private Boolean isRealMachine;
}
