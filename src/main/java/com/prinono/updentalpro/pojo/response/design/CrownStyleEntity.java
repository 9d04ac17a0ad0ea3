/*
 * Holds crown style settings as a Lombok @Data bean extending StyleEntity, which supplies the
 * accessors. Three getters are written by hand because they override getters that StyleEntity
 * declares, so Lombok skips generating those.
 */
package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
public class CrownStyleEntity extends StyleEntity implements Serializable {

	/**
	 * Fixed serialization version for this class, separate from any version StyleEntity declares.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 牙体高度
	 */
	private BigDecimal height = null;

	/**
	 * 边缘粘接宽度
	 */
	@Override
	public BigDecimal getEdgeAdhesiveWidth() {
		return edgeAdhesiveWidth;
	}

	@Override
	public Boolean getInterfaceDrill() {
		return interfaceDrill;
	}

	@Override
	public Boolean getInterfaceUndercut() {
		return interfaceUndercut;
	}

	/**
	 * Numeric settings left unset stay null, while both interface flags start true and the margin
	 * offset angle starts at 60.
	 */
	private BigDecimal edgeAdhesiveWidth = null;

	/**
	 * 钻孔处理
	 */
	private Boolean interfaceDrill = true;

	/**
	 * 倒凹处理
	 */
	private Boolean interfaceUndercut = true;

	/**
	 * 倒钝值
	 */
	private BigDecimal interfaceShoulder = null;

	/**
	 * 清突值
	 */
	private BigDecimal interfaceValue = null;

	/**
	 * 距离肩台线距离
	 */
	private BigDecimal interfaceDistMargin = null;

	/**
	 * 距离平滑线距离
	 */
	private BigDecimal interfaceDistSmooth = null;

	/**
	 * 边缘线偏移角度
	 */
	private BigDecimal marginOffsetAngle = new BigDecimal("60");

}
