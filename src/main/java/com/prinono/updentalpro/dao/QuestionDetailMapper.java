/*
 * Filters question details loaded through ConfigMapper by their type id.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.QuestionDetail;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
@SysConfigMapper("config/QuestionDetail.json")
public class QuestionDetailMapper extends ConfigMapper<QuestionDetail> {
    public List<QuestionDetail> listByTypeId(Integer typeId) {
        // typeId must be non-null. Entries with a null type id are skipped.
        return getAll().stream().filter(e-> typeId.equals(e.getTypeId())).collect(Collectors.toList());
    }
}
