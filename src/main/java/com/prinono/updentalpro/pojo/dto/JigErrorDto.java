package com.prinono.updentalpro.pojo.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class JigErrorDto {
    // 夹具号
    private Integer jig;
    private List<String> errorList;
}
