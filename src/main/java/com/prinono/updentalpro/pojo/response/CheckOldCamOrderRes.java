/*
 * Result of checking for an old dispatch order, with Boolean flags for user confirmation and
 * continuing NC generation.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class CheckOldCamOrderRes {

    /**
     * 是否存在旧的派发单
     */
    private Boolean hasOldCamOrder;

    /**
     * 是否需要提示用户确认
     */
    private Boolean needConfirm;

    /**
     * 是否继续生成NC
     */
    private Boolean continueGenerateNc;

}
