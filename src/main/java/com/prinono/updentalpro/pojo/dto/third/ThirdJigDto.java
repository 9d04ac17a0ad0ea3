package com.prinono.updentalpro.pojo.dto.third;

import lombok.Data;

/**
 *设备数据
 * MES   设备类型 JigTypes   IsDelete=0
 */
@Data
public class ThirdJigDto {
    /**
     * Local key, kept apart from jigCloudId, which holds the MES device type ID.
     */
    private Long id;
    /**
     * MES   设备类型 TypeName
     */
    private String jigName;

    /**
     * MES   设备类型 ID
     */
    private Integer jigCloudId;
}
