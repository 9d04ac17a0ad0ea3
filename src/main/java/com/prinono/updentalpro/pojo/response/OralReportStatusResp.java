package com.prinono.updentalpro.pojo.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 口内诊断报告状态类
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Accessors(chain = true)
public class OralReportStatusResp {

    /**
     * 口内诊断报告状态 :1待分析 2开始分析3分析失败 4生成结果资料 5结果资料生成失败 6待审核 7初审核 8复审核 9终审核
     */
    private Integer oralReportStatus;

    /**
     * 口内诊断报告审核状态 0：待初审 1：初审中 2：初审结束 3：复审中 4：复审结束 5：终审中 6：终审结束 7：审核结束
     */
    private Integer reviewStatus;
}
