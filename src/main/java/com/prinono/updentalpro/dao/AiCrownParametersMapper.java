/*
 * Declares a Spring component typed to AiCrownParameters whose annotation names
 * config/aiCrownParameters.json. All access comes from the inherited ConfigMapper.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.dto.AiCrownParameters;

import org.springframework.stereotype.Component;

@Component
@SysConfigMapper("config/aiCrownParameters.json")
public class AiCrownParametersMapper extends ConfigMapper<AiCrownParameters> {

}
