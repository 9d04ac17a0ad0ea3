package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.ToothConversionOldDto;
import lombok.Data;

import java.util.List;

/**
 * Echo response. Unlike the detail response, toothList holds ToothConversionOldDto, not ToothResp.
 * Flags are Boolean wrappers, so an unset flag reads as null rather than false.
 */
@Data
public class RepairAndPlantOrderEchoResp {

    /**
     * 备注
     */
    private String remark;

    /**
     * 牙槽帽类型
     * <p>0 M+粘接
     * <p>1 M+螺丝
     * <p>2 M+粘接+螺丝
     */
    private Integer ifGenre;

    /**
     * 上术前扫描-上下颌更新
     */
    private Boolean preoperativeUpUpdate;

    /**
     * 下术前扫描-上下颌更新
     */
    private Boolean preoperativeDownUpdate;

    /**
     * 上术后扫描-模型灌制
     */
    private Boolean postoperativeModel;


    /**
     * 获取术前扫描
     */
    private List<Integer> preScanItem;

    /**
     * 修复种植牙
     */
    private List<ToothConversionOldDto> toothList;

    /**
     * 牙列类型
     * <p><p>1为single - 单颗
     * <p>2为adjacent - 邻牙</>
     * <p>3为bound - 跨度</>
     */
    private Integer dentitionType;
}
