/*
 * Serves the dictionary entries of one type, read directly from the mapper without a service layer
 * and copied into BaseIdName objects.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.dao.DictionaryMapper;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.response.BaseIdName;
import com.prinono.updentalpro.util.BeanCopierUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/base")
public class BaseController {
    @Autowired
    private DictionaryMapper dictionaryMapper;

    @GetMapping("getBaseDictionaryList")
    public R<List<BaseIdName>> getBaseDictionaryList(@RequestParam Integer type) {
        // type is a required query parameter. Each row from getListByType is copied by
        // BeanCopierUtil into a new BaseIdName, so only the properties BaseIdName declares reach
        // the client.
        return R.success(BeanCopierUtil.copyList(dictionaryMapper.getListByType(type), BaseIdName.class));
    }
}
