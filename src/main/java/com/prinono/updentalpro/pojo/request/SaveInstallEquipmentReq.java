package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.UpCamJig;
import lombok.Data;

import java.util.List;

/**
 * 保存锻造机安装请求对象
 */
@Data
public class SaveInstallEquipmentReq {

    /**
     * 锻造机序列号
     * */
    private String serial;

    /**
     * 加工工装参数
     * */
    private List<UpCamJig> jigs;
}
