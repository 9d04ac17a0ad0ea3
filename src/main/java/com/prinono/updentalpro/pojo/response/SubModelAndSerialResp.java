/*
 * Pairs a sub-model string with a serial; Lombok supplies both constructors and all accessors.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SubModelAndSerialResp {
    private String subModel;
    private String serial;
}
