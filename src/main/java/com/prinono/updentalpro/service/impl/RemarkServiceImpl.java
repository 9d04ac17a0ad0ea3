/*
 * Stores short remark texts grouped by an integer type and rejects a text that the repository
 * already finds for that type. Deletion is a soft delete that clears the isExist flag.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.entity.Remark;
import com.prinono.updentalpro.repository.RemarkRepository;
import com.prinono.updentalpro.service.RemarkService;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class RemarkServiceImpl implements RemarkService {
	@Autowired
	private RemarkRepository remarkRepository;

	@Override
	public Boolean saveRemark(String remarkInfo,Integer type) {
		// The duplicate check uses both text and type, so the same text can be saved under
		// different types.
		Remark remarkDb = remarkRepository.getByName(remarkInfo,type);
		if (!ObjectUtils.isEmpty(remarkDb)) {
			throw new BusinessRuntimeException(StateCodeEnum.REMARK_REPEATED);
		}
		Remark remark = new Remark();
		remark.setRemark(remarkInfo);
		remark.setCreateTime(DateUtil.getNowTime());
		remark.setIsExist(true);
		remark.setType(type);
		return remarkRepository.save(remark);
	}

	@Override
	public Boolean deleteRemark(Long remarkId) {
		// Builds a partial entity carrying only the id and isExist=false and passes it to
		// updateById, instead of removing the record.
		Remark remark = new Remark();
		remark.setId(remarkId);
		remark.setIsExist(false);
		return remarkRepository.updateById(remark);
	}

	@Override
	public List<Remark> getRemarkList(Integer type) {
		return remarkRepository.getListByType(type);
	}
}
