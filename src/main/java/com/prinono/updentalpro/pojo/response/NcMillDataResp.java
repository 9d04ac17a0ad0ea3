/*
 * Groups what a response reports about one NC milling job: its cloud path, teeth, status, silo,
 * equipment, patient, repair type, lock code, jaw, blanks as NcMillBlankResp entries, nest mode,
 * STL models and jig. Lombok supplies the accessors.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.OrderAutoCamDto;
import com.prinono.updentalpro.pojo.entity.Tooth;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * ifGenre uses the jaw codes in its comment (-1 lower, 1 upper, 2 both). The models field holds
 * OrderAutoCamDto.StlModel entries, a separate type from the nested StlModel below.
 */
@Data
public class NcMillDataResp {
    /**
     * ncId
     */
    private Long ncId;
    /**
     * 云端的地址路径
     */
    private String ncCloudPath;
    /**
     * 牙位列表
     */
    private List<Tooth> toothList;
    /**
     * nc状态
     */
    private Integer ncStatus;
    /**
     * 库房（仓位）
     */
    private Integer silo;
    /**
     * 数字化设备id
     */
    private Long equipmentId;
    /**
     * 数字化设备名称
     */
    private String equipmentName;
    /**
     * 数字化设备类型
     */
    private Integer equipmentType;
    /**
     * 预览图
     */
    private String prePicture;
    /**
     * 患者姓名
     */
    private String patientName;
    /**
     * 修复类型
     */
    private Integer repairType;
    /**
     * 锁具二维码
     */
    private String hardwareCode;
    /**
     * 上下颌：-1下颌 1上颌 2上下颌
     */
    private Integer ifGenre;
    /**
     * 盘信息
     */
    private List<NcMillBlankResp> ncMillBlankList;
    /**
     * 排版模式
     */
    private Integer nestMode;
    /**
     * stl模型信息
     */
    private List<OrderAutoCamDto.StlModel> models;
    /**
     * 夹具id
     */
    private Long jigId;
    /**
     * 夹具名称
     */
    private String jigName;

    /**
     * Chained accessors make each setter return this, so id, type and tooth can be set in one
     * expression.
     */
    @Data
    @Accessors(chain = true)
    public static class StlModel {
        /**
         * 模型id（svg中返回）
         */
        private Long id;
        /**
         * 模型类型(0烤瓷桥;1单牙;3种植)
         */
        private Integer type;
        /**
         * 牙位
         */
        private String tooth;
    }
}
