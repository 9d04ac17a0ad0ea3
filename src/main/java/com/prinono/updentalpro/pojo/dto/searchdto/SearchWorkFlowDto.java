package com.prinono.updentalpro.pojo.dto.searchdto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SearchWorkFlowDto {
    private Long orderId;
    private Integer type;
    private List<Integer> inType;
}
