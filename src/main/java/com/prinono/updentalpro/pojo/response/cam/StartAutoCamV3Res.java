/*
 * Has the same two-list shape as the V2 response: round CAM starts as StartAutoCamResp and chunk
 * CAM starts as StartCamRes.
 */
package com.prinono.updentalpro.pojo.response.cam;

import com.prinono.updentalpro.pojo.response.StartAutoCamResp;
import lombok.Data;

import java.util.List;

@Data
public class StartAutoCamV3Res {

    private List<StartAutoCamResp> startRoundCamList;

    /**
     * 没有固定周期的CAM
     */
    private List<StartCamRes> startChunkCamList;
}
