/*
 * Holds one order's scan settings, scanner details, upload state and pre-scan record as a document
 * mapped by the mongo library, with the id marked for automatic assignment.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so equality
 * compares the preScanItem list contents too.
 */
@Data
public class OrderScanner {
	// 主键
	@ID(type = IdTypeEnum.AUTO)
	private String id;

	// 订单id
	private Long orderId;

	// 扫描类型
	private Integer scanType;

	// 扫描来源
	private Integer source;

	/**
	 * Boxed Integer fields stay null when unset, not 0, so callers must null-check before
	 * unboxing.
	 */
	private Integer portscan;

	private Integer denture;

	private Integer dentalArch;

	private Integer jaw;

	// 是否扫描邻牙
	private Integer adjacentTeeth;

	private Integer plate;

	private Integer scanDowelBody;

	// 是否扫描蜡型底部
	private Integer scanWaxBottom;

	// 是否首饰侧扫
	private Integer jewelrySideScan;

	private Integer scanDowel;

	// 扫描开始
	private String scannerStart;

	// 扫描机型
	private String scannerModel;

	// 上传扫描文件状态
	private Integer uploadStatus;

	// 上传来源
	private Integer uploadSource;

	// 扫描缓存路径
	private String scanCachePath;

	// 上传时间
	private Integer gmtUpload;

	// Exocad扫描文件路径
	private String exoScanFile;

	// Exocad扫描文件大小
	private Long exoScanFileSize;

	// 版本号
	private Integer version;

	// 预扫描主机id
	private String preScanHostId;

	// 扫描项目
	private Integer scanItem;

	// 是否为对颌
	private Boolean isContraJaw;

	// 是否已预扫描
	private Boolean hasPreScanned;

	// 预扫描项目
	private List<String> preScanItem;
}
