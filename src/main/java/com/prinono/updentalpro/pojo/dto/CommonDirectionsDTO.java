/*
 * Carries upper and lower abutment directions as nullable integers, named upperAbutment and
 * lowerAbutment in JSON for both fastjson and Jackson.
 */
package com.prinono.updentalpro.pojo.dto;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The all-arguments constructor takes upper, then lower.
 */
@Data
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class CommonDirectionsDTO {
    // 上基牙朝向
    @JSONField(name = "upperAbutment")
    @JsonProperty("upperAbutment")
    private Integer upperAbutment;
    // 下基牙朝向
    @JSONField(name = "lowerAbutment")
    @JsonProperty("lowerAbutment")
    private Integer lowerAbutment;
}
