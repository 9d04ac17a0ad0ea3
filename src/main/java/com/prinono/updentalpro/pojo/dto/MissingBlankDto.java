/*
 * Carries one blank-material record for in-production unmatched blanks: color, material, brand,
 * shape and size fields plus two nested specification objects. Lombok @Data supplies the getters,
 * setters, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * 在制未配毛坯集合中获取数据需使用的实体
 */
@Data
public class MissingBlankDto {
	private Long colorId; //颜色id
	private String colorName; //颜色名称
	/**
	 * The linkTo value names the materialName field as a plain string, so renaming that field
	 * means updating this annotation too.
	 */
	@LanguageConvert(value = "SysMaterial", linkTo = "materialName")
	private Long materialId; //材质id
	private String materialName; //材质名称
	private Long brandId; //毛坯厂商id
	@LanguageConvert("FinishMaterial")
	private String brandName; //毛坯厂商名称
	private String enlargeScale; //放大比例
	private Integer shape; //形状
	private Boolean hasStep; //是否有台阶颈
	private Integer hardness; //硬度
	private MissingBlankSpecificationDto recommendSpecification; //推荐规格
	private MissingBlankSpecificationDto minSpecification; //前端展示规格
	private List<BigDecimal> roundHeightList; //圆形高度，list为2表示前端显示范围值，list为1表示前端显示确定值
	private BigDecimal height; //高度
	private BigDecimal width; //宽度
	private BigDecimal length; //长度
	private Long specificationId; //规格id
	private String specification; //规格
	private String alias; //产品型号/编号
}
