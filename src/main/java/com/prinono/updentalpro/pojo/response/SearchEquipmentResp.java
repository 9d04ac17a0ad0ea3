/*
 * Returns one equipment search result: id, serial, name, type and online status codes, and a
 * built-in flag.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Chained Lombok setters return this.
 */
@Data
@Accessors(chain = true)
public class SearchEquipmentResp {

	/**
	 * 设备ID
	 */
	private Long id;

	/**
	 * 设备编号
	 */
	private String equipmentSerial;

	/**
	 * 设备名称
	 */
	private String equipmentName;

	/**
	 * 设备类型
	 */
	private Integer equipmentType;

	/**
	 * 在线状态
	 */
	private Integer onlineStatus;

	/**
	 * 是否为系统内置设备
	 */
	private Boolean isSys;

}
