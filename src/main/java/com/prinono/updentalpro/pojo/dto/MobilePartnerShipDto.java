/*
 * Bundles receiving-unit partnership fields with paging and filter inputs such as keyword,
 * statuses, source and customer types; Lombok @Data generates the accessors.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Set;

@Data
public class MobilePartnerShipDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 收货单位ID
	 */
	private Long companyinfoId;
	/**
	 * 收货单位名称
	 */
	private String companyinfoName;
	/**
	 * 收货单位编号
	 */
	private String comoanyinfoNum;
	private Integer partnershipStatus;
	/**
	 * pageNum and pageSize are boxed Integers, so unset paging stays null rather than zero.
	 */
	private Integer pageNum;
	private Integer pageSize;
	private Integer customerSource;//客户来源
	private Integer customerStatus;
	private String keyWord;//关键字
	private Integer cooperationType;  // 合作客户类型
	private Set<String> customerTypes;//客户类型
}
