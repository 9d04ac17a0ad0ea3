package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * 坯料规格
 */
@Data
public class Specification implements Comparable<Specification> {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    // 所属品牌
    private Long brandId;

    // 规格名, 如 W14-L18-H12#
    private String specification;

    // 坯料形状 BlankShapeEnum
    private Integer type;

    // 规格参数 json
    private String configJson;

    private BigDecimal height;

    private BigDecimal width;

    private BigDecimal length;

    // 直径
    private BigDecimal diameter;

    // 孔径
    private BigDecimal holeDiameter;

    // 体积
    private BigDecimal volume;

    // 别名
    private String alias;

    private Boolean isDefault;

    // 是否系统预设
    private Boolean isSystem;

    private Boolean isExist;

    // 云端id
    private Long cloudId;

    // 按高、宽、长升序
    @Override
    public int compareTo(Specification o) {
        Comparator<BigDecimal> c = Comparator.nullsFirst(Comparator.naturalOrder());
        int r = c.compare(height, o.height);
        if (r == 0) {
            r = c.compare(width, o.width);
        }
        return r != 0 ? r : c.compare(length, o.length);
    }
}
