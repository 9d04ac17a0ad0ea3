/*
 * Carries the outcome of starting an automatic CAM run: its start result, a local file entry, and
 * the order, file-model and CAM ids tied to it.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.LocalFileDto;
import com.prinono.updentalpro.pojo.response.cam.StartCamRes;
import lombok.Data;

import java.util.List;

@Data
public class StartAutoCamResp {
    private StartCamRes startCamRes;
    private LocalFileDto camTempDown;
    private Long orderId;
    private List<Long> fileModelIds;
    private Long camId;
}
