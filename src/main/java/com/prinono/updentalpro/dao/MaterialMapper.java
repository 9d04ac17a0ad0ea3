/*
 * Declares a Spring component for Material records tied to config/material.json. All access is
 * inherited from ConfigMapper.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.dataSync.entity.Material;
import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;

import org.springframework.stereotype.Component;

@Component
@SysConfigMapper("config/material.json")
public class MaterialMapper extends ConfigMapper<Material> {

}
