/*
 * Implant-related values carried in design information, with Lombok @Data generating the
 * accessors.
 */
package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;

import java.io.Serializable;

/**
 * 设计信息中的种植体相关属性
 */
@Data
public class ImplantInfo implements Serializable {

	/**
	 * 种植体类型
	 */
	private Integer implantType;

	private String implantUnitUuid;

	private String filename;

	private ImplantLibrary implantLibrary;
}
