/*
 * Carries one scan report for display: ids, patient and clinic names, coded question type and
 * detail with their description fields, one image string, a memo and points.
 */
package com.prinono.updentalpro.pojo.response;

import com.alibaba.fastjson.JSONArray;
import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chain = true the Lombok setters return this, so several setters can be called in one
 * expression.
 */
@Data
@Accessors(chain = true)
public class ScanReportResp {
	
	/**
	 * ID
	 */
	private Long id;
	
	/**
	 * 订单号
	 */
	private Long orderId;
	
	/**
	 * 用户名称
	 */
	private String patientName;
	
	/**
	 * 问题类型序号
	 */
	@LanguageConvert(value = "oral_report_question_type", linkTo = "questionTypeDescription")
	private Integer questionType;
	
	/**
	 * 问题类型描述
	 */
	private String questionTypeDescription;
	
	/**
	 * 问题详细类型序号
	 */
	@LanguageConvert(value = "oral_report_question_detail", linkTo = "questionDetailDescription")
	private Integer questionDetail;

	/**
	 * 问题详细类型描述
	 */
	private String questionDetailDescription;
	
	/**
	 * 图片
	 */
	private String image;
	
	/**
	 * diagnosis memo
	 */
	private String reportMemo;
	
	
	/**
	 * Points are kept as an untyped fastjson JSONArray.
	 */
	private JSONArray points;

	private String clinicName;

    
}
