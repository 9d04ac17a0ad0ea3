/*
 * Holds five string fields for one file: its size, name, local and cloud locations, and a tooth
 * number.
 */
package com.prinono.updentalpro.dataSync.entity;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class iniDto {

    private String fileSize;
    private String name;
    private String localUrl;
    private String cloudUrl;
    private String toothNumber;
}
