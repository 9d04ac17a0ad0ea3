/*
 * Manages per-company design parameter sets and the detail record attached to each one. save
 * inserts or updates the parent depending on whether the request carries an id, then replaces that
 * parent's details with one newly saved detail. detail rebuilds the parent together with its
 * details, page delegates to the repository, and delete is a soft delete. The isDelete field is 1
 * for a live record and 0 for a deleted one.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.interceptor.TokenContextHolder;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParamDetail;
import com.prinono.updentalpro.pojo.request.AddSaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.request.AddSaasCompanyDesignParamDetail;
import com.prinono.updentalpro.pojo.response.SaasCompanyDesignParamDetailRes;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamDetailRepository;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamRepository;
import com.prinono.updentalpro.service.SaasCompanyDesignParamService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SaasCompanyDesignParamServiceImpl implements SaasCompanyDesignParamService {
	@Autowired
	private SaasCompanyDesignParamRepository saasCompanyDesignParamRepository;
	@Autowired
	private SaasCompanyDesignParamDetailRepository saasCompanyDesignParamDetailRepository;

	@Override
	public void save(AddSaasCompanyDesignParam addSaasCompanyDesignParam) {
		//保存
		SaasCompanyDesignParam saasCompanyDesignParam = BeanCopierUtil.copy(addSaasCompanyDesignParam,
				SaasCompanyDesignParam.class);
		saasCompanyDesignParam.setGmtCreate(DateUtil.getNowTime());
		// User and company ids are taken from TokenContextHolder after the bean copy, so they
		// override any values copied from the request.
		saasCompanyDesignParam.setModifiedUserId(TokenContextHolder.getUserId());
		saasCompanyDesignParam.setCompanyId(TokenContextHolder.getCompanyId());
		saasCompanyDesignParam.setCreateUserId(TokenContextHolder.getUserId());
		saasCompanyDesignParam.setIsDelete(1);
		// A null id means a new parent, which is inserted. Otherwise the copied id points at an
		// existing row, which is updated and stamped with gmtModified.
		if (Objects.isNull(saasCompanyDesignParam.getId())) {
			saasCompanyDesignParam.setGmtCreate(DateUtil.getNowTime());
			saasCompanyDesignParamRepository.save(saasCompanyDesignParam);
		}else {
			saasCompanyDesignParam.setGmtModified(DateUtil.getNowTime());
			saasCompanyDesignParamRepository.updateById(saasCompanyDesignParam);
		}
		// This runs after the parent is written, so the details are bound to that parent's id. Its
		// old details are removed first, so the set is replaced rather than appended to.
		saasCompanyDesignParamDetailRepository.deleteByParamId(saasCompanyDesignParam.getId());
		// The request's detail field is copied into a single entity, so each call saves exactly
		// one detail row.
		SaasCompanyDesignParamDetail saasCompanyDesignParamDetail = BeanCopierUtil.copy(addSaasCompanyDesignParam.getSaasCompanyDesignParamDetails(), SaasCompanyDesignParamDetail.class);
		saasCompanyDesignParamDetail.setModifiedUserId(TokenContextHolder.getUserId());
		saasCompanyDesignParamDetail.setCreateUserId(TokenContextHolder.getUserId());
		saasCompanyDesignParamDetail.setGmtModified(DateUtil.getNowTime());
		saasCompanyDesignParamDetail.setGmtCreate(DateUtil.getNowTime());
		saasCompanyDesignParamDetail.setSaasCompanyDesignParamId(saasCompanyDesignParam.getId());
		saasCompanyDesignParamDetail.setIsDelete(1);
		saasCompanyDesignParamDetailRepository.save(saasCompanyDesignParamDetail);
	}

	@Override
	public SaasCompanyDesignParamDetailRes detail(Long id) {
		SaasCompanyDesignParam saasCompanyDesignParam = saasCompanyDesignParamRepository.getById(id);
		SaasCompanyDesignParamDetailRes saasCompanyDesignParamDetailRes = BeanCopierUtil.copy(saasCompanyDesignParam,
				SaasCompanyDesignParamDetailRes.class);
		// Details are looked up by the requested id and copied into the request-side detail type
		// for the response.
		List<SaasCompanyDesignParamDetail> saasCompanyDesignParamDetails = saasCompanyDesignParamDetailRepository.getByParamId(id);
		saasCompanyDesignParamDetailRes.setSaasCompanyDesignParamDetails(BeanCopierUtil.copyList(saasCompanyDesignParamDetails,
				AddSaasCompanyDesignParamDetail.class));
		return saasCompanyDesignParamDetailRes;
	}

	@Override
	public PageResult<SaasCompanyDesignParam> page(PageQuery pageQuery) {
		return saasCompanyDesignParamRepository.pageSaasCompanyDesignParam(pageQuery);
	}

	@Override
	public void delete(Long id) {
		SaasCompanyDesignParam saasCompanyDesignParam = new SaasCompanyDesignParam();
		saasCompanyDesignParam.setId(id);
		// Soft delete sends only the id and isDelete=0, so detail rows are left untouched.
		saasCompanyDesignParam.setIsDelete(0);
		saasCompanyDesignParamRepository.updateById(saasCompanyDesignParam);
	}
}
