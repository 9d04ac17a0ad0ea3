/*
 * Pairs a CAM id with its NC count; Lombok generates the accessors.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CamNcCountDto {
    private Long camId;
    private Integer ncCount;
}
