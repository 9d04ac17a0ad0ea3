package com.prinono.updentalpro.pojo.dto;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description 文件路径结构实体
 */
@Data
public class SourceDataDto {
	// 订单ID
	private Long orderId;
	// 源文件根路径
	private String rootPath;
	// 主STL文件夹路径
	private String softPath;
	// 文件处理方式
	private Integer processFile;
	// SoftWareType 软件类型
	private Integer softWareType;

	// 软件版本
	private String softVersion;
	// 是否导出模型，默认false
	private Boolean forExport = false;
	/**
	 * Start type; unlike forExport it has no default, so it stays null unless the caller sets it.
	 */
	private Integer startType;

	/**
	 * 以下字段为AICrownGenerateParameterDto生成参数
	 */
	// 牙冠生成参数
	@NotNull
	private AICrownGenerateParameterDto crown;
	// 嵌体生成参数
	@NotNull
	private AICrownGenerateParameterDto inlay;
	// 贴面生成参数
	@NotNull
	private AICrownGenerateParameterDto veneer;

}
