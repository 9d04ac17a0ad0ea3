package com.prinono.updentalpro.pojo.dto.ali;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AliTempSignature extends TempSignature {
    private String region;
}
