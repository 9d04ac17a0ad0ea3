/*
 * Filters dictionary entries loaded through ConfigMapper by type or by a set of ids.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.Dictionary;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@SysConfigMapper("config/dictionary.json")
public class DictionaryMapper extends ConfigMapper<Dictionary> {
    public List<Dictionary> getListByType(Integer type) {
        // Each entry's type must be non-null. A null argument matches no entry and returns an
        // empty list.
        return getAll().stream().filter(dictionary -> dictionary.getType().equals(type)).collect(Collectors.toList());
    }

    public List<Dictionary> getListByIds(Collection<Long> ids) {
        // Null or empty ids return an immutable empty list. Unknown ids are skipped.
        if(CollectionUtils.isEmpty(ids)){
            return Collections.emptyList();
        }
        return getAll().stream().filter(dictionary -> ids.contains(dictionary.getId())).collect(Collectors.toList());
    }
}
