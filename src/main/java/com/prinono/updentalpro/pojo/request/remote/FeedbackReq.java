/*
 * Request body for submitting feedback; feedback text and user id are marked @NotNull, and
 * Lombok's @Data generates the accessors.
 */
package com.prinono.updentalpro.pojo.request.remote;

import com.prinono.updentalpro.pojo.dto.http.SysFileDto;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 意见反馈
 */
@Data
public class FeedbackReq {
    /**
     * 意见内容
     */
    @NotNull
    private String feedback;
    /**
     * 用户id
     */
    @NotNull
    private Long userId;

    private List<SysFileDto> sysFiles;
}
