/*
 * Describes one point of a scan report: numeric question type and detail codes, each carrying
 * LanguageConvert that names its paired description field, plus image strings and a memo.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;

import lombok.Data;

import java.util.List;

@Data
public class ScanReportPoint {
	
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
	@LanguageConvert(value = "oral_report_question_description", linkTo = "questionDetailDescription")
	private Integer questionDetail;

	/**
	 * 问题详细类型描述
	 */
	private String questionDetailDescription;
	
	/**
	 * 图片
	 */
	private List<String> image;
	
	/**
	 * diagnosis memo
	 */
	private String reportMemo;
	

	/**
	 * An Integer wrapper rather than int, so it stays null until set.
	 */
	private Integer sameTypeNum;
    
}
