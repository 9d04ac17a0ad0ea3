/*
 * Declares remarks saved from a JSON string with an Integer type, deleted by id, and listed per
 * type.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.Remark;

import java.util.List;

/**
 * <p>
 * 备注表 服务类
 * </p>
 *
 */
public interface RemarkService{

    Boolean saveRemark(String jsonInfo, Integer type);

    Boolean deleteRemark(Long remarkId);

    List<Remark> getRemarkList(Integer type);
}
