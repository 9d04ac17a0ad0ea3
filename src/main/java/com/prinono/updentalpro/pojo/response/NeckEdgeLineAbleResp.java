/*
 * Chainable response bean whose three flags default to false, so a new instance reports nothing
 * saved and nothing modified until set.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@NoArgsConstructor
@Data
@Accessors(chain = true)
public class NeckEdgeLineAbleResp {
    /**
     * 是否保存过
     */
    private Boolean isHave = false;
    /**
     * 牙龈非自动生成计算
     */
    private Boolean toothModified = false;
    /**
     * 牙冠数据非自动生成计算
     */
    private Boolean modelModified = false;
}
