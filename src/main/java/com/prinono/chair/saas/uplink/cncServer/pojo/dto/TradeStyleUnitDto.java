/*
 * Holds one style-unit record of a trade for a single tooth position: its finish material, color,
 * processing equipment, and the CAM and CNC status codes documented on the fields. It carries no
 * logic; Lombok generates the getters, setters, equals, hashCode and toString.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * With chain = true each generated setter returns this, so a unit can be filled in one expression,
 * for example new TradeStyleUnitDto().setId(1L).setCamStatus(0); the generated equals compares
 * every field.
 */
@Data
@Accessors(chain = true)
public class TradeStyleUnitDto {
    /**
     * ID
     */
    private Long id;
    /**
     * 技工id
     */
    private Long tradeinfoId;
    /**
     * 牙位
     */
    private String tooth;
    /**
     * 饰面材料id
     */
    private Long finishMaterialId;
    /**
     * 饰面材料名称
     */
    private String finishMaterialName;
    /**
     * 颜色值ID
     */
    private Long colorId;
    /**
     * 类型: 101 224  320  预备体  牙冠模型(即后牙金属模型) 320
     */
    private Integer styleType;
    /**
     * 加工设备ID
     */
    private Long equipmentId;
    /**
     * 加工设备名称
     */
    private String equipmentName;
    /**
     * 0-初始;1-已经提交了CAM;2-cam处理过的图像已经回传
     */
    private Integer camStatus;
    /**
     * 0-初始-即发模型列表文件完成，不作任何修改;1-存在模型修改-由Rhino或者DCM发出 ;2-修改后的模型列表已经生成;3,模型列表已经取走;(隐式表达修改过打板信息
     * 100=模型列表已经发送在CNC队列中，等待加工;120-已经提取出模型数据
     */
    private Integer cncStatus;
    /**
     * ==1 外部放置模型
     */
    private Long isOutModel;
    /**
     * 修改人
     */
    private Long modifiedUserId;
    /**
     * 修改时间
     */
    private Integer gmtModified;
    /**
     * 创建人
     */
    private Long createUserId;
    /**
     * 创建时间
     */
    private Integer gmtCreate;
    /**
     * 是否是外部文件
     */
    private Boolean isExternalFile;
}
