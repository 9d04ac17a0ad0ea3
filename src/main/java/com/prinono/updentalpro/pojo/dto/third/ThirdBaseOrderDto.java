/*
 * Holds base order fields exchanged with a third-party system: two order numbers, a turnaround
 * time, a client memo and memo file strings.
 */
package com.prinono.updentalpro.pojo.dto.third;

import lombok.Data;

import java.util.List;

@Data
public class ThirdBaseOrderDto {

    /**
     * 生产管理-加工单-MES加工单号-18-18-RWZ2006251147000200
     */
    private String customNo;

    /**
     * 生产管理-加工单-客户订单号-6-6-1000002
     */
    private String customOrderNum;

    /**
     * 生产管理-加工单-快速数量-21-21 0
     */
    private Integer turnaroundTime;

    /**
     * 生产管理-中间警告：该客户不能上传图片-下载对端信息-Common/GetMemomemo<p>
     * <p>
     * 生产管理-中间警告：该客户不能上传视频-下载对端信息-Common/GetMemomemo<p>
     * <p>
     * 生产管理-中间警告：该客户不能上传文件-下载对端信息-Common/GetMemomemo
     */
    private String clientMemo;

    /**
     * Has no initial value, so it is null until set.
     */
    private List<String> memoFiles;

}
