/*
 * Declares a Spring component for SysAICrownGenerateParameter records tied to
 * config/sysAICrownGenerateParameter.json. All access is inherited from ConfigMapper.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.SysAICrownGenerateParameter;

import org.springframework.stereotype.Component;

@Component
@SysConfigMapper("config/sysAICrownGenerateParameter.json")
public class SysAICrownGenerateParameterMapper
    extends ConfigMapper<SysAICrownGenerateParameter> {
}
