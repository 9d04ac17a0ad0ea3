/*
 * Extends BaseStartAppDto with software path, version and start options, and requires crown, inlay
 * and veneer modelling parameters to be non-null under bean validation.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.AICrownGenerateParameterDto;
import com.prinono.updentalpro.pojo.dto.BaseStartAppDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.NotNull;

/**
 * callSuper = false makes equals and hashCode ignore the fields inherited from BaseStartAppDto.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class SourceDataReq extends BaseStartAppDto {

    private String softPath;
    private Integer processFile;
    private Integer startType;
    /**
     * Starts as false, so a request that omits forExport is treated as not an export.
     */
    private Boolean forExport = false;

    // 文件目录名： xxx/{softVersion}/xxx
    private String softVersion;

    // 牙冠建模参数
    @NotNull
    private AICrownGenerateParameterDto crown;
    // 嵌体建模参数
    @NotNull
    private AICrownGenerateParameterDto inlay;
    // 贴面建模参数
    @NotNull
    private AICrownGenerateParameterDto veneer;
}
