/*
 * Holds the per-file tooth, dimension and milling data persisted through the com.anwen.mongo
 * mapping library. Lombok generates the accessors, chained setters that return this,
 * equals/hashCode and toString; the three hand-written specification getters replace the generated
 * ones and fall back to the base measurements.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.pojo.dto.BaseFileDto;
import com.prinono.updentalpro.pojo.dto.Ini;

import java.math.BigDecimal;
import java.util.List;

/**
* @Description:文件数据
*/

@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode
@lombok.experimental.Accessors(chain = true)
@lombok.ToString
public class FileExt {

    /**
     * The AUTO id type leaves assigning this key to the mapping library rather than the caller.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long Id;

    private Long fileId;

    //基托高度 mm
    private BigDecimal height;

    //牙齿序号
    private Long toothId;

    //长度 mm
    private BigDecimal length;

    //宽度 mm
    private BigDecimal width;

    //高度
    private BigDecimal heightSpecification;

    //长度
    private BigDecimal lengthSpecification;

    //宽度
    private BigDecimal widthSpecification;


    //配置信息
    private Ini ini;

    // 工序.
    private Integer step;

    private String ncFileName;

    private String img;

    //铣磨状态
    private Integer millStatus;

    // 是否已铣在数据文件
    private Boolean hasMilled;

    /**
     * A new instance starts with download status 0; the plain Lombok setter can overwrite it,
     * including with null.
     */
    private Integer downloadStatus = 0;

    // 开始处理的时间
    private Integer startProcessTime;

    //结束处理的时间
    private Integer endProcessTime;

    private Long equipmentId;

    //自动铣削要求需要确认再铣磨
    private Boolean autoMillingConfirm;

    //用于判断牙齿是预备牙（是否有边缘线）
    private List<Integer> marginLineTooth;

    //保存牙齿扩展信息
    private BaseFileDto extension;

    //牙片批次编号
    private Integer ncBatchId;

    /**
     * 完整牙片面积
     */
    private String designModelArea;

    /**
     * 完整牙片周长
     */
    private String designModelPerimeter;

    //牙套打码字段
    private Boolean isReclaimer = false;

    //扫描后转化
    private Integer scanAfterConversion;

    //牙片拍出来的图片
    private BaseFileDto chromatogram;

    //牙片起始位置
    private Integer outerStartIndex;

    //区分物体、口内数据、生物截取的段
    private Integer seg;
    private String tooth;

    private List<Integer> retractTooth;

    private BigDecimal toothHeight;
    private BigDecimal gingivalHeight;

    //未设置规格时取对应的基础尺寸
    public BigDecimal getWidthSpecification() {
        // For example, widthSpecification null and width 5.2 returns 5.2; if both are null the
        // result is null. The setter still stores the raw value, so reading back does not show
        // whether the fallback was used.
        return widthSpecification != null ? widthSpecification : width;
    }

    public BigDecimal getLengthSpecification() {
        return lengthSpecification != null ? lengthSpecification : length;
    }

    public BigDecimal getHeightSpecification() {
        // Lombok's equals, hashCode and toString call available getters by default, so two objects
        // compare equal on these fallback values even when one stored null.
        return heightSpecification != null ? heightSpecification : height;
    }
}
