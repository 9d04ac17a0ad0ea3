/*
 * Declares a Spring component for QuestionType records tied to config/QuestionType.json. All
 * access is inherited from ConfigMapper.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.QuestionType;

import org.springframework.stereotype.Component;

@Component
@SysConfigMapper("config/QuestionType.json")
public class QuestionTypeMapper extends ConfigMapper<QuestionType> {

}
