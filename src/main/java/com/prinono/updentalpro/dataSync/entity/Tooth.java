/*
 * Holds one tooth record as a plain data object: Lombok generates getters, setters, equals,
 * hashCode and toString over every field, and the mongo library's ID annotation marks id with its
 * AUTO id type. Because equals and hashCode include id, two records with the same content but
 * different ids compare unequal.
 */
package com.prinono.updentalpro.dataSync.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description: 牙实体类
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class Tooth {

    //id
    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    //公牙id
    private Long publicToothId;

    //交易id
    private Long tradeId;

    //牙位
    private String     tooth;

    //完成材料id
    private Long       finishMaterialId;

    //完成材料名称
    private String     finishMaterialName;

    //颜色
    private Long   colorId;

    //颜色名称
    private String colorName;

    //类型
    private Long  styleType;

    //修理类型
    private Integer     repairType;

    /**
     * ifGenre is a boxed Integer, so it stays null until set.
     */
    private Integer ifGenre;

    //系统材料id
    private Long     sysMaterialId;

    //cam状态
    private Integer  camStatus;

    //cnc状态
    private Integer  cncStatus;

    //牙状态
    private Integer  toothStatus;

    //系统材料名称
    private String   sysMaterialName;

    //是否是外部文件
    private Boolean     isExternalFile;

    //加工id
    private Long     ncId;

    //创建时间
    private Integer     gmtCreate;

    //是否删除
    private Integer     isDeleted;

}
